/*
 * Builds a remote Python SDK from command-line connection details and prints how each registered
 * remote-interpreter part responds, or in wizard mode drives the SSH add-interpreter page.
 * Arguments are checked first, with user@host:port split into exactly three parts. In SDK mode the
 * SSH credentials are attached either directly or wrapped as a deployment server. The SDK is then
 * created, and the same additional data feeds the editor dialog, the synchronisers, the target
 * factory, the adjusters and the package manager command. Wizard mode fills the page's fields,
 * validates, presses Next, and waits up to a minute for the page to change.
 */
package com.jetbrains.pythonpro.example;

import com.intellij.execution.target.RunConfigurationTargetEnvironmentAdjuster;
import com.intellij.execution.target.TargetEnvironmentRequest;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.remote.WebDeploymentCredentialsHolder;
import com.jetbrains.plugins.remotesdk.SshCredentialsType;
import com.jetbrains.plugins.remotesdk.WebDeploymentCredentialsType;
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshRemoteEnvironmentRequest;
import com.jetbrains.python.packaging.PyPackageManager;
import com.jetbrains.python.packaging.PyPackageManagerProvider;
import com.jetbrains.python.remote.PyEditRemoteInterpreterDialog;
import com.jetbrains.python.remote.PyProjectSynchronizer;
import com.jetbrains.python.remote.PyProjectSynchronizerProvider;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.remote.PyRemoteSdkEditor;
import com.jetbrains.python.remote.PySshInterpreterBundle;
import com.jetbrains.python.remote.packaging.PyRemotePackageManagerImpl;
import com.jetbrains.python.remote.sdk.add.RemoteSdkCreationUtilKt;
import com.jetbrains.python.run.PythonInterpreterTargetEnvironmentFactory;
import com.jetbrains.python.run.target.HelpersAwareTargetEnvironmentRequest;
import com.jetbrains.python.sdk.add.PyAddSdkProvider;
import com.jetbrains.python.sdk.add.PyAddSdkStateListener;
import com.jetbrains.python.sdk.add.PyAddSdkView;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.swing.text.JTextComponent;

/**
 * {@code remote-sdk <ssh|deployment> <user@host:port> <interpreter> [sudo]}: a remote interpreter over SSH (or a
 * deployment server reached over SSH) as the registered parts see it: the SDK made for it, the registered SDK editor's
 * dialog filled from it (in a window where there is a display), its project synchroniser, the run target request its
 * target factory makes and how the PTY/sudo adjuster sets it, and the remote command its package manager would run
 * for "pip list". No SSH connection is opened. {@code remote-sdk wizard <user@host:port>}: the registered "Add SSH
 * interpreter" wizard with the new server typed in, after Next (when the page validates): the page its connection
 * attempt leads to.
 */
final class RemoteSdkView {
  private RemoteSdkView() {
  }

  static void show(Project project, List<String> args) throws Exception {
    boolean wizard = !args.isEmpty() && args.get(0).equals("wizard");
    // Splitting on @ and : turns "me@host:22" into [me, host, 22], while "host:22" gives two parts
    // and leads to the usage message.
    String[] userHostPort = args.size() > 1 ? args.get(1).split("[@:]") : new String[0];
    // Both modes need exactly three parts. Only SDK mode also needs an interpreter argument and a
    // port made of digits, so "me@h:x" is rejected there but accepted by the wizard.
    if (userHostPort.length != 3 || !wizard && (args.size() < 3 || !userHostPort[2].matches("\\d+"))) {
      System.out.println("usage: remote-sdk <ssh|deployment> <user@host:port> <interpreter> [sudo], remote-sdk wizard <user@host:port>");
      return;
    }
    if (wizard) {
      wizard(project, userHostPort);
      return;
    }
    RemoteCredentialsHolder ssh = new RemoteCredentialsHolder();
    ssh.setUserName(userHostPort[0]);
    ssh.setHost(userHostPort[1]);
    // The port was only checked for digits, so a value beyond the int range still throws
    // NumberFormatException here.
    ssh.setPort(Integer.parseInt(userHostPort[2]));
    // The third argument is the interpreter path on the remote side. The sudo flag is true only
    // when a fourth argument is exactly "sudo".
    PyRemoteSdkAdditionalData data = new PyRemoteSdkAdditionalData(args.get(2), args.size() > 3 && args.get(3).equals("sudo"));
    // Any first argument other than "deployment", not only "ssh", takes the plain SSH branch.
    if (args.get(0).equals("deployment")) {
      data.setCredentials(WebDeploymentCredentialsType.getInstance().getCredentialsKey(), new WebDeploymentCredentialsHolder("server-1", "server", ssh));
    }
    else {
      data.setCredentials(SshCredentialsType.getInstance().getCredentialsKey(), ssh);
    }
    // For user "me" this is /home/me/.pycharm_helpers; the pip command below runs a script under
    // this path.
    data.setHelpersPath("/home/" + ssh.getUserName() + "/.pycharm_helpers");
    // The SDK is created against an empty list of existing SDKs.
    Sdk sdk = RemoteSdkCreationUtilKt.createAndInitRemoteSdk(project, data, List.of(), null);
    System.out.println("SDK: " + sdk.getName() + " (home path " + sdk.getHomePath() + ")");
    // sdkEditor may return null. The DialogWrapper casts below are needed to reach the title and
    // the content panel.
    PyEditRemoteInterpreterDialog editor = PyRemoteSdkEditor.Companion.sdkEditor(data, project, List.of(sdk));
    System.out.println("SDK editor: " + (editor == null ? "none" : editor.getClass().getSimpleName()));
    if (editor != null) {
      // setEditing loads the data into the dialog before it is shown.
      editor.setEditing(data);
      Screens.show(((DialogWrapper)editor).getTitle(), ((DialogWrapper)editor).getContentPanel());
    }

    for (PyProjectSynchronizerProvider provider : PyProjectSynchronizerProvider.EP_NAME.getExtensionList()) {
      // A null synchroniser means the provider does not handle this connection type; more than one
      // provider may print.
      PyProjectSynchronizer synchronizer = provider.getSynchronizer(data.getRemoteConnectionType(), sdk);
      if (synchronizer != null) {
        System.out.println("synchroniser: " + synchronizer.getClass().getSimpleName() + " (default remote folder "
                           + synchronizer.getDefaultRemotePath() + ")");
      }
    }
    HelpersAwareTargetEnvironmentRequest target;
    try {
      // A Kotlin NotImplementedError from the factory is reported by its message and then treated
      // the same as no target.
      target = PythonInterpreterTargetEnvironmentFactory.findPythonTargetInterpreter(sdk, project);
    }
    catch (kotlin.NotImplementedError e) {
      System.out.println("run target: " + e.getMessage());
      target = null;
    }
    if (target == null) {
      System.out.println("run target: none");
    }
    else {
      TargetEnvironmentRequest request = target.getTargetEnvironmentRequest();
      System.out.println("run target: " + request.getClass().getSimpleName() + " on " + request.getConfiguration().getTypeId());
      for (RunConfigurationTargetEnvironmentAdjuster.Factory factory : RunConfigurationTargetEnvironmentAdjuster.Factory.EP_NAME.getExtensionList()) {
        // This prints only whether each factory is enabled for the SDK; no adjuster is applied to
        // the request here.
        System.out.println("  PTY/sudo adjuster enabled: " + factory.isEnabledFor(sdk));
      }
      // The run-as-root flag is only readable on SSH requests; other request kinds skip this line.
      if (request instanceof SshRemoteEnvironmentRequest sshRequest) {
        System.out.println("  run as root via sudo: " + sshRequest.isRunAsSudoViaRoot());
      }
    }
    // The first provider that returns a non-null manager wins, in extension-list order.
    PyPackageManager manager = PyPackageManagerProvider.EP_NAME.getExtensionList().stream()
      .map(p -> p.tryCreateForSdk(sdk)).filter(Objects::nonNull).findFirst().orElse(null);
    System.out.println("package manager: " + (manager == null ? "none" : manager.getClass().getSimpleName()));
    if (manager != null) {
      // This only builds the command that would run the helpers' packaging_tool.py with "list";
      // nothing is executed.
      System.out.println("  pip list runs: " + PyRemotePackageManagerImpl.remoteCommand(data, data.getHelpersPath() + "/packaging_tool.py",
                                                                                  List.of("list"), false, null, null));
    }
  }

  private static void wizard(Project project, String[] userHostPort) throws Exception {
    // The panel name comes from the bundle and is matched against each view's getPanelName;
    // orElseThrow fails if no provider offers that page.
    String name = PySshInterpreterBundle.message("python.add.sdk.panel.name.ssh.interpreter");
    PyAddSdkView view = PyAddSdkProvider.EP_NAME.getExtensionList().stream()
      .map(p -> p.createView(project, null, null, List.of(), new UserDataHolderBase()))
      .filter(v -> v != null && v.getPanelName().equals(name)).findFirst().orElseThrow();
    List<JTextComponent> fields = DebugServerView.textFields(view.getComponent()); // host, port, user name
    // The parts of user@host:port go to the host, port and user fields: me@h:22 fills them with h,
    // 22 and me.
    fields.get(0).setText(userHostPort[1]);
    fields.get(1).setText(userHostPort[2]);
    fields.get(2).setText(userHostPort[0]);
    Screens.show(name, view.getComponent());
    List<com.intellij.openapi.ui.ValidationInfo> errors = view.validateAll();   // Next validates the page first
    System.out.println("validation: " + (errors.isEmpty() ? "OK" : errors.stream().map(e -> e.message).toList()));
    // When validation fails, its messages are printed and Next is never pressed.
    if (!errors.isEmpty()) return;
    // The latch is released by the first component change. The listener is registered before
    // next() so that a change fired during next() is not missed.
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
    Screens.show(name + " (Next)", view.getComponent());
    // await returns false if 60 seconds pass without a component change, and true as soon as one
    // happens.
    System.out.println("connection attempt ended: " + changed.await(60, TimeUnit.SECONDS));
    Screens.show(name + " (after connecting)", view.getComponent());
    System.out.println("buttons: " + view.getActions());
  }
}
