/*
 * Checks which project synchronizer the registered providers return for a remote interpreter of
 * each connection type. synchronizer builds a remote SDK from the given data and returns the first
 * non-null answer. The test then checks the Vagrant path mapping, and the message the SSH
 * synchronizer gives when it cannot create the remote folder.
 */
package com.jetbrains.python.remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.remote.VagrantBasedCredentialsHolder;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.plugins.remotesdk.SshCredentialsType;
import com.jetbrains.plugins.remotesdk.VagrantCredentialsType;
import com.jetbrains.pythonpro.HostFixture;
import java.net.ServerSocket;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The registered synchronisers of Vagrant and SSH interpreters. */
class ProjectSynchronizersTest {
  /**
   * Providers are asked in registration order; the first that returns a synchronizer for the
   * connection type wins, and null comes back when none does.
   */
  private static PyProjectSynchronizer synchronizer(PyRemoteSdkAdditionalData data) {
    Sdk sdk = new PyRemoteInterpreterFactory().createRemoteSdk(null, data, "Remote Python", List.of());
    for (PyProjectSynchronizerProvider provider : PyProjectSynchronizerProvider.EP_NAME.getExtensionList()) {
      PyProjectSynchronizer result = provider.getSynchronizer(data.getRemoteConnectionType(), sdk);
      if (result != null) return result;
    }
    return null;
  }

  @Test
  void vagrantMapsTheSharedFolderAndSshReportsAFolderItCannotMake() throws Exception {
    Project project = HostFixture.project();
    PyRemoteSdkAdditionalData vagrant = new PyRemoteSdkAdditionalData("/usr/bin/python3");
    vagrant.setCredentials(VagrantCredentialsType.getInstance().getCredentialsKey(), new VagrantBasedCredentialsHolder("/home/me/vm", "default"));
    PyProjectSynchronizer vagrantSynchronizer = synchronizer(vagrant);
    assertInstanceOf(PyVagrantProjectSynchronizer.class, vagrantSynchronizer);
    // The first mapping must map the machine's folder to /vagrant.
    PathMappingSettings.PathMapping shared = vagrantSynchronizer.getPathMappings(project).getSuccessOrNull().get(0);
    assertEquals("/home/me/vm -> /vagrant", shared.getLocalRoot() + " -> " + shared.getRemoteRoot());

    int port;
    // Binding to port 0 lets the system pick a free port; the socket is closed straight away, so
    // the SSH settings name a local port with no server from this test behind it.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    PyRemoteSdkAdditionalData ssh = new PyRemoteSdkAdditionalData("/usr/bin/python3");
    RemoteCredentialsHolder credentials = new RemoteCredentialsHolder();
    credentials.setHost("localhost");
    credentials.setPort(port);
    credentials.setUserName("ci");
    ssh.setCredentials(SshCredentialsType.getInstance().getCredentialsKey(), credentials);
    PyProjectSynchronizer sshSynchronizer = synchronizer(ssh);
    assertInstanceOf(PySshProjectSynchronizer.class, sshSynchronizer);
    // The synchronizer is asked to create /srv/app and must answer with this message instead of
    // succeeding.
    assertEquals("/srv/app is not writable or can't be created. Project will not be created.",
                 sshSynchronizer.checkSynchronizationAvailable(new PySyncCheckCreateIfPossible(new TestModule(project), "/srv/app")));
  }

  /**
   * A minimal module: UserDataHolderBase supplies the user-data methods, and only the name and the
   * project are given.
   */
  private static final class TestModule extends UserDataHolderBase implements Module {
    private final Project myProject;

    TestModule(Project project) {
      myProject = project;
    }

    @Override
    public String getName() {
      return "app";
    }

    @Override
    public Project getProject() {
      return myProject;
    }
  }
}
