/*
 * Tests Python consoles on SSH-like interpreters and the connectors offered for SSH sessions. The
 * console creators must cover the SSH, SSH-config, Vagrant and deployment credential types. For an
 * SSH host that cannot connect, the SSH creator must report a console start failure as an
 * ExecutionException wrapping one, and a tunnel failure as an IOException naming user, host and
 * port. The SSH connection provider must list SDKs from the JDK table as connectors, find one by
 * its SDK id, and return null for an unknown id. `sshData` builds the SSH data both tests share.
 */
package com.jetbrains.python.remote.console;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.remote.RemoteConnectionType;
import com.intellij.remote.RemoteConnector;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteCredentialsHolder;
import com.jetbrains.plugins.remotesdk.SshConfigCredentialsType;
import com.jetbrains.plugins.remotesdk.SshConnectionProvider;
import com.jetbrains.plugins.remotesdk.SshCredentialsType;
import com.jetbrains.plugins.remotesdk.VagrantCredentialsType;
import com.jetbrains.plugins.remotesdk.WebDeploymentCredentialsType;
import com.jetbrains.python.console.PythonConsoleRemoteProcessCreator;
import com.jetbrains.python.remote.PyRemoteInterpreterFactory;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.pythonpro.HostFixture;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

/** Python consoles on SSH-like interpreters and the interpreters offered to "Start SSH Session". */
class RemoteConsolesTest {
  /**
   * User "dev" on port 22 with the given host, so messages and connectors can be checked against
   * those values.
   */
  private static PyRemoteSdkAdditionalData sshData(String host) {
    RemoteCredentialsHolder ssh = new RemoteCredentialsHolder();
    ssh.setHost(host);
    ssh.setPort(22);
    ssh.setUserName("dev");
    PyRemoteSdkAdditionalData data = new PyRemoteSdkAdditionalData("/usr/bin/python3");
    data.setCredentials(SshCredentialsType.getInstance().getCredentialsKey(), ssh);
    return data;
  }

  @Test
  void consoleCreatorsCoverTheSshLikeCredentialsAndReportFailuresAsTheContractSays() {
    HostFixture.project();
    List<PythonConsoleRemoteProcessCreator<?>> creators = PythonConsoleRemoteProcessCreator.EP_NAME.getExtensionList();
    // containsAll only requires these four types to be covered; further creators may exist.
    assertTrue(creators.stream().map(PythonConsoleRemoteProcessCreator::getCredentialsType).collect(Collectors.toSet())
                 .containsAll(Set.of(SshCredentialsType.getInstance(), SshConfigCredentialsType.getInstance(),
                                     VagrantCredentialsType.getInstance(), WebDeploymentCredentialsType.getInstance())));
    // The creators come typed with a wildcard. Casting to Object lets the test pass the data's own
    // credentials through unchanged.
    @SuppressWarnings("unchecked")
    PythonConsoleRemoteProcessCreator<Object> ssh = (PythonConsoleRemoteProcessCreator<Object>)creators.stream()
      .filter(c -> c.getCredentialsType() == SshCredentialsType.getInstance()).findFirst().orElseThrow();
    PyRemoteSdkAdditionalData data = sshData("console.example");
    GeneralCommandLine commandLine = new GeneralCommandLine("python3", "pydevconsole.py");
    // Starting the console cannot connect, so an ExecutionException is expected.
    ExecutionException start = assertThrows(ExecutionException.class, () -> ssh.createRemoteConsoleProcess(
      commandLine, new PyRemotePathMapper(),
      HostFixture.project(), data, "pydevconsole.py", data.connectionCredentials().getCredentials()));
    assertTrue(start.getCause() instanceof ExecutionException, "the start failure is kept as the cause");
    IOException tunnel = assertThrows(IOException.class, () -> ssh.createRemoteTunnel(HostFixture.project(), data, 5678));
    assertTrue(tunnel.getMessage().contains("dev@console.example:22"), tunnel.getMessage());
  }

  @Test
  void sshSessionTargetsAreTheRemoteInterpretersFoundAgainByTheirId() {
    HostFixture.project();
    PyRemoteSdkAdditionalData data = sshData("session.example");
    Sdk sdk = new PyRemoteInterpreterFactory().createRemoteSdk(null, data, "Session Python", List.of());
    // Adding the SDK to the global JDK table is what makes it visible to the connection provider.
    ProjectJdkTable.getInstance().addJdk(sdk);
    SshConnectionProvider provider = SshConnectionProvider.EP_NAME.getExtensionList().get(0);

    // Connectors are named after their SDK, so "Session Python" must be among those listed.
    assertTrue(provider.collectRemoteConnectors().stream().anyMatch(c -> c.getName().equals("Session Python")));
    // The lookup uses the id held in the SDK's additional data, not the SDK name.
    RemoteConnector connector = provider.getRemoteConnector(RemoteConnectionType.REMOTE_SDK, data.getSdkId(), HostFixture.project(), null);
    assertEquals("Session Python", connector.getName());
    List<RemoteCredentials> produced = new ArrayList<>();
    // The connector hands its credentials to the consumer. The first one must carry the host from
    // sshData.
    connector.produceRemoteCredentials(produced::add);
    assertEquals("session.example", produced.get(0).getHost());
    // An id that matches no SDK gives null rather than an exception.
    assertEquals(null, provider.getRemoteConnector(RemoteConnectionType.REMOTE_SDK, "no such id", HostFixture.project(), null));
  }
}
