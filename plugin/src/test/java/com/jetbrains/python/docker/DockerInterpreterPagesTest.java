/*
 * Checks the Docker and Docker Compose pages of the add-interpreter dialog. `page` asks every
 * registered provider for its view and keeps the first whose panel name matches. `fields` gathers
 * text fields depth-first, so tests fill them by position. Each test types a value, calls
 * `complete` and then reads the connection credentials and paths from the new SDK's additional
 * data.
 */
package com.jetbrains.python.docker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.docker.remote.DockerComposeCredentialsHolder;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.UserDataHolderBase;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.sdk.add.PyAddSdkProvider;
import com.jetbrains.python.sdk.add.PyAddSdkView;
import com.jetbrains.pythonpro.HostFixture;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JTextField;
import org.junit.jupiter.api.Test;

/** The "Docker" and "Docker Compose" pages of "Add Python Interpreter" make SDKs on the typed credentials. */
class DockerInterpreterPagesTest {
  private static PyAddSdkView page(String name) {
    // Makes sure the host project exists before the extension point is read.
    HostFixture.project();
    for (PyAddSdkProvider provider : PyAddSdkProvider.EP_NAME.getExtensionList()) {
      PyAddSdkView view = provider.createView(HostFixture.project(), null, null, List.of(), new UserDataHolderBase());
      // A provider may return no view, so null is skipped before the name is compared.
      if (view != null && view.getPanelName().equals(name)) return view;
    }
    throw new AssertionError("no page " + name);
  }

  /**
   * There is no `else`, so the children of a text field are searched too. Order is parent first,
   * then children in component order.
   */
  private static List<JTextField> fields(Component component) {
    List<JTextField> result = new ArrayList<>();
    if (component instanceof JTextField field) result.add(field);
    if (component instanceof Container container) for (Component child : container.getComponents()) result.addAll(fields(child));
    return result;
  }

  @Test
  void composePageMakesAnSdkOnTheService() {
    PyAddSdkView view = page("Docker Compose");
    // Until a service is typed, validation reports exactly one problem.
    assertEquals(1, view.validateAll().size(), "no service chosen yet");
    List<JTextField> fields = fields(view.getComponent());
    // The third text field in tree order is the Compose service name.
    fields.get(2).setText("web");
    assertTrue(view.validateAll().isEmpty());
    view.complete();
    Sdk sdk = view.getOrCreateSdk();
    PyRemoteSdkAdditionalData data = (PyRemoteSdkAdditionalData)sdk.getSdkAdditionalData();
    DockerComposeCredentialsHolder credentials = (DockerComposeCredentialsHolder)data.connectionCredentials().getCredentials();
    assertEquals("web", credentials.getComposeServiceName());
    // The compose file, helpers path and interpreter path are the page defaults, since the test
    // only typed the service.
    assertEquals(List.of("docker-compose.yml"), credentials.getComposeFilePaths());
    assertEquals("/opt/.pycharm_helpers", data.getHelpersPath());
    assertEquals("python", data.getInterpreterPath());
  }

  @Test
  void dockerPageMakesAnSdkOnTheImage() {
    PyAddSdkView view = page("Docker");
    // The second text field in tree order is the Docker image name.
    fields(view.getComponent()).get(1).setText("python:3.11");
    view.complete();
    Object credentials = ((PyRemoteSdkAdditionalData)view.getOrCreateSdk().getSdkAdditionalData()).connectionCredentials().getCredentials();
    assertNotNull(credentials);
    assertEquals("python:3.11", ((DockerCredentialsHolder)credentials).getImageName());
  }
}
