/*
 * Checks how remote interpreters become run targets. It covers the environment request built for
 * deployment-server and Vagrant SDKs, the default names that target factories give SSH and Vagrant
 * SDKs, and how the run-configuration adjuster applies PTY allocation and sudo. It also covers how
 * the helpers folder is listed and versioned. `sdk` and `ssh` build the fixtures; the Vagrant test
 * replaces the global VagrantSupport so its credentials need no real machine.
 */
package com.jetbrains.python.remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.execution.target.RunConfigurationTargetEnvironmentAdjuster;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.remote.VagrantBasedCredentialsHolder;
import com.intellij.remote.VagrantSupport;
import com.intellij.remote.WebDeploymentCredentialsHolder;
import com.intellij.ssh.config.unified.SshConfig;
import com.jetbrains.plugins.remotesdk.VagrantCredentialsType;
import com.jetbrains.plugins.remotesdk.WebDeploymentCredentialsType;
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshRemoteEnvironmentRequest;
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshTargetEnvironmentConfiguration;
import com.jetbrains.plugins.remotesdk.target.vagrant.VagrantEnvironmentConfiguration;
import com.jetbrains.plugins.remotesdk.target.vagrant.VagrantEnvironmentRequest;
import com.jetbrains.plugins.remotesdk.target.webDeployment.WebDeploymentTargetEnvironmentConfiguration;
import com.jetbrains.python.run.PythonInterpreterTargetEnvironmentFactory;
import com.jetbrains.python.run.target.HelpersAwareTargetEnvironmentRequest;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.python.target.PyTargetAwareAdditionalData;
import com.jetbrains.pythonpro.HostFixture;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ExecutionException;
import org.junit.jupiter.api.Test;

/** SSH, web-deployment and Vagrant interpreters as run targets: their requests, names, adjustments and helpers. */
class RemoteTargetsTest {
  /**
   * The SDK gets no name, so each test relies only on its additional data.
   */
  private static Sdk sdk(PyRemoteSdkAdditionalData data) {
    return new PyRemoteInterpreterFactory().createRemoteSdk(null, data, null, List.of());
  }

  private static RemoteCredentialsHolder ssh(String user, String host, int port) {
    RemoteCredentialsHolder credentials = new RemoteCredentialsHolder();
    credentials.setUserName(user);
    credentials.setHost(host);
    credentials.setPort(port);
    return credentials;
  }

  @Test
  void deploymentServerSdkRunsOverSshWithSudoAndUploadsItsHelpers() {
    // With sudo turned on through the second argument, the request must report running as root via
    // sudo.
    PyRemoteSdkAdditionalData data = new PyRemoteSdkAdditionalData("/usr/bin/python3", true);
    data.setCredentials(WebDeploymentCredentialsType.getInstance().getCredentialsKey(),
                        new WebDeploymentCredentialsHolder("server-1", "prod", ssh("deploy", "127.0.0.1", 1)));
    // A deployment-server SDK yields a request whose inner environment request is SSH. Its
    // configuration keeps the server id "server-1", not the server name.
    HelpersAwareTargetEnvironmentRequest request = PythonInterpreterTargetEnvironmentFactory.findPythonTargetInterpreter(sdk(data), HostFixture.project());

    SshRemoteEnvironmentRequest ssh = (SshRemoteEnvironmentRequest)request.getTargetEnvironmentRequest();
    assertTrue(ssh.isRunAsSudoViaRoot());
    assertEquals("server-1", ((WebDeploymentTargetEnvironmentConfiguration)ssh.getConfiguration()).getWebServerConfigId());
    // nothing listens on port 1: the helpers upload fails instead of handing out a path
    assertThrows(ExecutionException.class, request::preparePyCharmHelpers);
  }

  @Test
  void vagrantSdkRunsOnItsMachine() {
    // A fixed answer for every Vagrant folder and machine, so the request can be built without a
    // running virtual machine.
    VagrantSupport.setInstance(new VagrantSupport() {
      @Override
      public RemoteCredentials getCredentials(String folder, String machine) {
        return ssh("vagrant", "127.0.0.1", 2222);
      }
    });
    PyRemoteSdkAdditionalData data = new PyRemoteSdkAdditionalData("/usr/bin/python3");
    data.setCredentials(VagrantCredentialsType.getInstance().getCredentialsKey(), new VagrantBasedCredentialsHolder("/vm", "web"));
    // The Vagrant request's configuration carries the folder and machine name from the SDK's
    // credentials unchanged.
    VagrantEnvironmentRequest request = (VagrantEnvironmentRequest)PythonInterpreterTargetEnvironmentFactory
      .findPythonTargetInterpreter(sdk(data), HostFixture.project()).getTargetEnvironmentRequest();
    assertEquals("/vm", request.getConfiguration().getVagrantFolder());
    assertEquals("web", request.getConfiguration().getMachineName());
  }

  @Test
  void targetSdksAreNamedAfterTheirMachine() {
    // The port is never set, yet the expected SSH name shows ":22".
    SshTargetEnvironmentConfiguration sshTarget = new SshTargetEnvironmentConfiguration();
    SshConfig config = new SshConfig(true);
    config.setUsername("ci");
    config.setHost("build");
    sshTarget.setSshConfig(config);
    VagrantEnvironmentConfiguration vagrantTarget = new VagrantEnvironmentConfiguration();
    vagrantTarget.setVagrantFolder("/srv/vm");
    vagrantTarget.setMachineName("web");
    HostFixture.project();
    // Asks every target factory for a name for both configurations. Factories that do not handle a
    // configuration return null, and those nulls are dropped.
    List<String> names = PythonInterpreterTargetEnvironmentFactory.EP_NAME.getExtensionList().stream()
      .flatMap(f -> java.util.stream.Stream.of(
        f.getDefaultSdkName(null, new PyTargetAwareAdditionalData("/usr/bin/python3", sshTarget), "Python 3.11"),
        f.getDefaultSdkName(null, new PyTargetAwareAdditionalData("/usr/bin/python3", vagrantTarget), null)))
      .filter(java.util.Objects::nonNull).toList();
    assertEquals(List.of("Remote Python 3.11 (sftp://ci@build:22/usr/bin/python3)",
                         "Remote unknown interpreter Vagrant VM web at /srv/vm (/usr/bin/python3)"), names);
  }

  @Test
  void sshAndVagrantRunsGetPtyAndSudoAsTheSdkSays() {
    HostFixture.project();
    // An empty deployment holder with sudo on is enough for the adjuster factory to apply, while
    // an SDK without credentials is rejected.
    PyRemoteSdkAdditionalData data = new PyRemoteSdkAdditionalData("/usr/bin/python3", true);
    data.setCredentials(WebDeploymentCredentialsType.getInstance().getCredentialsKey(), new WebDeploymentCredentialsHolder());
    Sdk remote = sdk(data);
    RunConfigurationTargetEnvironmentAdjuster.Factory factory = RunConfigurationTargetEnvironmentAdjuster.Factory.EP_NAME.getExtensionList().get(0);
    assertTrue(factory.isEnabledFor(remote));
    assertFalse(factory.isEnabledFor(sdk(new PyRemoteSdkAdditionalData("/usr/bin/python3"))));

    // The property turns on PTY allocation for SSH processes. It is cleared in finally so later
    // tests do not see it.
    System.setProperty("python.run.configurations.allocate.pty.for.ssh.processes", "true");
    try {
      // A blank deployment configuration gives a fresh SSH request with neither flag set yet, so
      // any flags seen afterwards come from the adjuster.
      SshRemoteEnvironmentRequest request = new WebDeploymentTargetEnvironmentConfiguration().createEnvironmentRequest(null);
      // Takes the template configuration of the first registered configuration type's first
      // factory. This gives adjust() a run configuration to work with.
      var configuration = new com.intellij.openapi.extensions.ExtensionPointName<com.intellij.execution.configurations.ConfigurationType>(
        "com.intellij.configurationType").getExtensionList().get(0).getConfigurationFactories()[0].createTemplateConfiguration(HostFixture.project());
      factory.createAdjuster(remote).adjust(request, (com.intellij.execution.configurations.RunConfigurationBase<?>)configuration);
      // After adjusting, PTY comes from the system property and sudo comes from the SDK's flag.
      assertTrue(request.isForcedPtyAllocation() && request.isRunAsSudoViaRoot());
    }
    finally {
      System.clearProperty("python.run.configurations.allocate.pty.for.ssh.processes");
    }
  }

  @Test
  void helpersVersionFollowsTheirContent() throws Exception {
    // Builds a small helpers tree: one file at the root and one in a subfolder.
    Path root = Files.createTempDirectory("helpers");
    Files.createDirectories(root.resolve("pydev"));
    Files.writeString(root.resolve("pydev/pydevd.py"), "a");
    Files.writeString(root.resolve("packaging_tool.py"), "b");
    assertEquals(List.of("packaging_tool.py", "pydev/pydevd.py"),
                 PyHelpersUpload.helperFiles(root.toFile()).stream().map(kotlin.Pair::getSecond).toList());
    String before = PyHelpersUpload.helpersVersion(root.toFile());
    // Same file names with new content must give a different version, so the version depends on
    // content, not only on names.
    Files.writeString(root.resolve("pydev/pydevd.py"), "c");
    assertNotEquals(before, PyHelpersUpload.helpersVersion(root.toFile()));
  }
}
