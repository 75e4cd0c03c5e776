package com.jetbrains.pythonpro.example;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.remote.VagrantSupport;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.sdk.add.PyAddSdkProvider;
import com.jetbrains.python.sdk.add.PyAddSdkView;
import java.util.ArrayList;
import java.util.List;
import javax.swing.text.JTextComponent;

/**
 * {@code add-interpreter <panel name> [field=value ...]}: the "Add Python Interpreter" page of that name, from the
 * registered add-SDK providers. Types the values into its text fields (by their order: field0=..., field1=...), opens
 * it, lets it make the SDK and prints what the SDK holds. No vagrant command line runs here: a Vagrant machine's SSH
 * credentials are made up as vagrant@127.0.0.1:2222.
 */
final class AddInterpreterView {
  private AddInterpreterView() {
  }

  static void show(Project project, List<String> args) throws Exception {
    VagrantSupport.setInstance(new VagrantSupport() {
      @Override
      public RemoteCredentials getCredentials(String vagrantFolder, String machineName) {
        RemoteCredentialsHolder credentials = new RemoteCredentialsHolder();
        credentials.setHost("127.0.0.1");
        credentials.setPort(2222);
        credentials.setUserName("vagrant");
        return credentials;
      }
    });
    List<PyAddSdkView> views = new ArrayList<>();
    for (PyAddSdkProvider provider : PyAddSdkProvider.EP_NAME.getExtensionList()) {
      PyAddSdkView view = provider.createView(project, null, null, List.of(), new UserDataHolderBase());
      // Providers that give no page here return null and are left out of the list.
      if (view != null) views.add(view);
    }
    System.out.println("add-interpreter pages: " + views.stream().map(PyAddSdkView::getPanelName).toList());
    // Takes the first page whose panel name equals args[0] exactly. An empty args list throws
    // here.
    PyAddSdkView view = views.stream().filter(v -> v.getPanelName().equals(args.get(0))).findFirst().orElse(null);
    if (view == null) {
      System.out.println("no such page: " + args.get(0));
      return;
    }
    List<JTextComponent> fields = DebugServerView.textFields(view.getComponent());
    for (String assignment : args.subList(1, args.size())) {
      int eq = assignment.indexOf('=');
      // The first five characters are skipped, not checked, and the number up to the first '='
      // indexes the text fields in their listed order. For example, "field2=/usr/bin/python3" sets
      // field 2 to "/usr/bin/python3". Later '=' stay in the value.
      fields.get(Integer.parseInt(assignment.substring("field".length(), eq))).setText(assignment.substring(eq + 1));
    }
    // The page is selected before it is validated, so validation sees it as the dialog would.
    view.onSelected();
    List<com.intellij.openapi.ui.ValidationInfo> errors = view.validateAll();
    System.out.println("validation: " + errors);
    Screens.show(view.getPanelName(), view.getComponent());
    if (!errors.isEmpty()) {   // OK does not close the dialog
      System.out.println("no SDK made");
      return;
    }
    // complete() runs before getOrCreateSdk(), so the SDK is made from the finished page.
    view.complete();
    Sdk sdk = view.getOrCreateSdk();
    System.out.println("SDK: " + sdk.getName());
    System.out.println("  home path: " + sdk.getHomePath());
    // This assumes a remote page: the SDK's additional data must be PyRemoteSdkAdditionalData.
    PyRemoteSdkAdditionalData data = (PyRemoteSdkAdditionalData)sdk.getSdkAdditionalData();
    System.out.println("  interpreter: " + data.getInterpreterPath() + ", credentials: " + data.getRemoteConnectionType().getName());
    System.out.println("  connection: " + describe(data.getRemoteSdkCredentials(project, false)));
  }

  private static String describe(RemoteCredentials credentials) {
    return credentials.getUserName() + "@" + credentials.getHost() + ":" + credentials.getPort();
  }
}
