/*
 * Tests the SSH interpreter page of the add-interpreter dialog. It finds the page's view among the
 * registered providers, fills its first three text fields and checks what validateAll and next
 * report. Both tests share the wizard helper, which relies on collect's depth-first order putting
 * host, port and user first. The second test opens and closes a server socket to get a loopback
 * port that was just free and now has no listener. It then waits on a latch that the view's state
 * listener counts down when the page changes.
 */
package com.jetbrains.python.remote.sdk.add;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.UserDataHolderBase;
import com.jetbrains.python.sdk.add.PyAddSdkDialogFlowAction;
import com.jetbrains.python.sdk.add.PyAddSdkProvider;
import com.jetbrains.python.sdk.add.PyAddSdkStateListener;
import com.jetbrains.python.sdk.add.PyAddSdkView;
import com.jetbrains.pythonpro.HostFixture;
import java.awt.Component;
import java.awt.Container;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;
import org.junit.jupiter.api.Test;

/** The registered "SSH Interpreter" wizard: its first page's rules, and Next to a server that is not there. */
class SshInterpreterWizardTest {
  private static PyAddSdkView wizard(String host, String port, String user) {
    // Each provider is asked for a view with null for the two middle arguments and an empty list.
    // Providers that return null or report another panel name are skipped, and orElseThrow fails
    // the test if none matches.
    PyAddSdkView view = PyAddSdkProvider.EP_NAME.getExtensionList().stream()
      .map(p -> p.createView(HostFixture.project(), null, null, List.of(), new UserDataHolderBase()))
      .filter(v -> v != null && v.getPanelName().equals("SSH Interpreter")).findFirst().orElseThrow();
    List<JTextComponent> fields = new ArrayList<>(); // host, port, user name
    collect(view.getComponent(), fields, JTextComponent.class);
    fields.get(0).setText(host);
    fields.get(1).setText(port);
    fields.get(2).setText(user);
    return view;
  }

  /**
   * Walks the tree depth-first in component order. A matching component is not searched further,
   * so the children of a text component are never visited.
   */
  private static <T> void collect(Component c, List<T> found, Class<T> type) {
    if (type.isInstance(c)) found.add(type.cast(c));
    else if (c instanceof Container container) for (Component child : container.getComponents()) collect(child, found, type);
  }

  @Test
  void firstPageRefusesAnEmptyHostAndAPortOutOfRange() {
    // A host of one space counts as empty and 70000 is above the 65535 bound, so both messages
    // appear, host first.
    PyAddSdkView view = wizard(" ", "70000", "dev");
    assertEquals(List.of("Host is empty", "Port must be a number between 1 and 65535"),
                 view.validateAll().stream().map(v -> v.message).toList());
  }

  @Test
  void nextToAClosedLoopbackPortEndsOnTheFailurePageWithTheConnectionError() throws Exception {
    int port;
    // Port 0 makes the system pick a free port. Closing the socket in try-with-resources leaves
    // that port with no listener, so a connection to it is refused.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    PyAddSdkView view = wizard("127.0.0.1", String.valueOf(port), "dev");
    // An empty list means the page passed its own checks, so next is expected to try connecting.
    assertEquals(List.<ValidationInfo>of(), view.validateAll());
    CountDownLatch changed = new CountDownLatch(1);
    view.addStateListener(new PyAddSdkStateListener() {
      @Override
      public void onComponentChanged() {
        changed.countDown();
      }

      @Override
      public void onActionsStateChanged() {
      }
    });
    view.next();
    // await returns false if no page change arrives within 30 seconds, which fails the assertion.
    assertTrue(changed.await(30, TimeUnit.SECONDS));
    List<JLabel> labels = new ArrayList<>();
    collect(view.getComponent(), labels, JLabel.class);
    String text = labels.get(0).getText();
    assertTrue(text.contains("dev@127.0.0.1:" + port) && text.contains("Connection refused"), text);
    // From the failure page only going back stays enabled.
    assertEquals(Map.of(PyAddSdkDialogFlowAction.PREVIOUS, true, PyAddSdkDialogFlowAction.NEXT, false), view.getActions());
  }
}
