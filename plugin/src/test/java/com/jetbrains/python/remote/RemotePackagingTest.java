/*
 * Checks two things about SSH interpreters. First, they get the remote package manager through the
 * package manager provider extension point, while an SDK without credentials gets none from any
 * provider. Second, the static `remoteCommand` builds the shell line that runs a helper on the
 * remote machine, covering quoting, sudo, working folder and extra interpreter arguments.
 */
package com.jetbrains.python.remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.remote.RemoteCredentialsHolder;
import com.jetbrains.plugins.remotesdk.SshCredentialsType;
import com.jetbrains.python.packaging.PyExecutionException;
import com.jetbrains.python.packaging.PyPackageManager;
import com.jetbrains.python.packaging.PyPackageManagerProvider;
import com.jetbrains.python.remote.packaging.PyRemotePackageManagerImpl;
import com.jetbrains.pythonpro.HostFixture;
import java.util.List;
import java.util.Objects;
import org.junit.jupiter.api.Test;

/** Packaging helpers of SSH interpreters run on the remote machine. */
class RemotePackagingTest {
  @Test
  void sshSdksGetARemotePackageManagerThatRunsHelpersOverSsh() {
    HostFixture.project();
    // The second constructor argument turns on sudo. The second test's expected command shows its
    // effect as "sudo -n".
    PyRemoteSdkAdditionalData data = new PyRemoteSdkAdditionalData("/usr/bin/python3", true);
    RemoteCredentialsHolder ssh = new RemoteCredentialsHolder();
    ssh.setHost("127.0.0.1");
    ssh.setPort(1);
    ssh.setUserName("me");
    data.setCredentials(SshCredentialsType.getInstance().getCredentialsKey(), ssh);
    data.setHelpersPath("/home/me/.pycharm_helpers");
    var sdk = new PyRemoteInterpreterFactory().createRemoteSdk(null, data, null, List.of());

    // Asks every provider for a manager and keeps the non-null ones. The cast of the first one
    // fails the test if it is not the remote implementation.
    List<PyPackageManager> managers = PyPackageManagerProvider.EP_NAME.getExtensionList().stream()
      .map(p -> p.tryCreateForSdk(sdk)).filter(Objects::nonNull).toList();
    PyRemotePackageManagerImpl manager = (PyRemotePackageManagerImpl)managers.get(0);
    // An SDK with only an interpreter path and no credentials must get null from every provider.
    assertTrue(PyPackageManagerProvider.EP_NAME.getExtensionList().stream()
                 .allMatch(p -> p.tryCreateForSdk(new PyRemoteInterpreterFactory().createRemoteSdk(
                   null, new PyRemoteSdkAdditionalData("/usr/bin/python3"), null, List.of())) == null));
    // nothing listens on port 1: the helper cannot run
    assertThrows(PyExecutionException.class, manager::listPackages);
  }

  @Test
  void remoteCommandRunsTheHelperWithSudoInItsFolder() {
    PyRemoteSdkAdditionalData data = new PyRemoteSdkAdditionalData("/opt/my env/bin/python", true);
    // Expected line: "cd <folder> &&", then "sudo -n", then the interpreter in single quotes
    // because its path has a space. The extra "-u" goes before the helper path. The argument it's
    // becomes 'it'\''s': close the quote, add an escaped quote, reopen. Plain words such as
    // install stay unquoted.
    assertEquals("cd /srv/app && sudo -n '/opt/my env/bin/python' -u /h/packaging_tool.py install 'it'\\''s'",
                 PyRemotePackageManagerImpl.remoteCommand(data, "/h/packaging_tool.py", List.of("install", "it's"), false, "/srv/app",
                                                          List.of("-u")));
    // Without sudo, a working folder or extra arguments, the line is just interpreter, helper and
    // arguments joined by spaces.
    assertEquals("/usr/bin/python3 /h/packaging_tool.py list",
                 PyRemotePackageManagerImpl.remoteCommand(new PyRemoteSdkAdditionalData("/usr/bin/python3"), "/h/packaging_tool.py",
                                                          List.of("list"), false, null, null));
  }
}
