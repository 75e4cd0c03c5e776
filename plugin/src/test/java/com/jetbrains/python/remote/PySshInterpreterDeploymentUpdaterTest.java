/*
 * Checks that changing a project's interpreter prints a deployment notification only when the
 * deployment server behind it changes. `sdk` builds a remote SDK that either names a deployment
 * server or uses plain SSH. `switchTo` captures whatever the listeners print while the SDK is set
 * and the roots-changed event fires. One project then runs through this sequence: no SDK, 'prod',
 * 'prod' again, 'stage' after it was announced as added, and finally plain SSH.
 */
package com.jetbrains.python.remote;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootEvent;
import com.intellij.openapi.roots.ModuleRootListener;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.remote.WebDeploymentCredentialsHolder;
import com.jetbrains.plugins.remotesdk.SshCredentialsType;
import com.jetbrains.plugins.remotesdk.WebDeploymentCredentialsType;
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.pythonpro.HostFixture;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The deployment notices shown when a module's interpreter switches to, between or away from deployment servers. */
class PySshInterpreterDeploymentUpdaterTest {
  /**
   * A null id gives plain SSH credentials, so the interpreter sits on no deployment server. Any
   * other id is used as both server id and name, matching the servers the test registers.
   */
  private static Sdk sdk(String serverId) {
    PyRemoteSdkAdditionalData data = new PyRemoteSdkAdditionalData("/usr/bin/python3");
    RemoteCredentialsHolder ssh = new RemoteCredentialsHolder();
    ssh.setHost("deploy.example");
    if (serverId == null) data.setCredentials(SshCredentialsType.getInstance().getCredentialsKey(), ssh);
    else data.setCredentials(WebDeploymentCredentialsType.getInstance().getCredentialsKey(), new WebDeploymentCredentialsHolder(serverId, serverId, ssh));
    return new PyRemoteInterpreterFactory().createRemoteSdk(null, data, "Python on " + serverId, List.of());
  }

  /**
   * Swaps System.out for a buffer around the switch and restores it in finally, so a throwing
   * listener cannot leave output redirected. The result is trimmed, so "" means nothing was
   * printed.
   */
  private static String switchTo(Project project, Sdk sdk) {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      ProjectRootManager.getInstance(project).setProjectSdk(sdk);
      // Publishing through syncPublisher runs the listeners on this thread, so their output lands
      // in the buffer before System.out is restored.
      project.getMessageBus().syncPublisher(ModuleRootListener.TOPIC).rootsChanged(new ModuleRootEvent());
    }
    finally {
      System.setOut(out);
    }
    return printed.toString().trim();
  }

  @Test
  void switchingInterpretersTellsOfTheDeploymentServerOnceItChanges() throws Exception {
    HostFixture.project();
    // A fresh project in a temporary folder starts with no servers and no SDK, so the first switch
    // has nothing to compare against.
    Project project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("deployment").toString());
    // Registers servers whose ids match those passed to sdk(), so both 'prod' and 'stage' resolve
    // to named servers.
    for (String id : List.of("prod", "stage")) {
      WebServerConfig server = new WebServerConfig(id);
      server.setName(id);
      GroupedServersConfigManager.getInstance(project).addServer(server);
    }
    assertEquals("", switchTo(project, null));
    assertEquals("notification [Deployment] The interpreter now runs on deployment server 'prod' [Use as default deployment server]",
                 switchTo(project, sdk("prod")));
    // Setting the same SDK again keeps the server at 'prod', so no notice is printed.
    assertEquals("", switchTo(project, ProjectRootManager.getInstance(project).getProjectSdk()));

    Sdk stage = sdk("stage");
    // Announcing 'stage' through the JDK table topic before switching makes the next switch
    // silent, even though the server changes from 'prod' to 'stage'.
    project.getMessageBus().syncPublisher(ProjectJdkTable.JDK_TABLE_TOPIC).jdkAdded(stage);
    assertEquals("", switchTo(project, stage), "the first switch to a newly added interpreter is its own doing");
    // Leaving 'stage' for a plain SSH interpreter gives the "no longer" notice, which offers to
    // turn off automatic upload instead of setting a default server.
    assertEquals("notification [Deployment] The interpreter no longer runs on a deployment server [Turn off automatic upload]",
                 switchTo(project, sdk(null)));
  }
}
