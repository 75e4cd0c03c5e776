/*
 * Drives the older remote-process path for Docker and Compose SDKs: process starters, console
 * creators and package managers, each found through its extension point. Each test builds an SDK
 * with DockerSdks and uses the helpers here to derive its data, path mapper, starter and a local
 * command line. It then asserts on the container command that the extension produces. Where
 * starting fails, notCreated pulls the attempted command line out of the exception, so the
 * assertion is on the command and not on a running process.
 */
package com.jetbrains.python.docker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.docker.remote.run.runtime.DockerExecProcess;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessNotCreatedException;
import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.console.PythonConsoleRemoteProcessCreator;
import com.jetbrains.python.console.RemoteConsoleProcessData;
import com.jetbrains.python.packaging.PyPackageManagerImpl;
import com.jetbrains.python.packaging.PyPackageManagerProvider;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteProcessHandler;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.remote.PythonRemoteInterpreterManager;
import com.jetbrains.python.run.PyRemoteProcessStarterManager;
import com.jetbrains.pythonpro.HostFixture;
import java.util.Objects;
import org.junit.jupiter.api.Test;

/**
 * Legacy process starters, consoles, package managers. No engine runs here: the stand-in container runs
 * nothing and "docker compose" is not installed, so the Compose command lines come back in the failure.
 */
class DockerProcessesTest {
  /**
   * The cast holds for every SDK built by DockerSdks, whose additional data is always
   * PyRemoteSdkAdditionalData.
   */
  private static PyRemoteSdkAdditionalData data(Sdk sdk) {
    return (PyRemoteSdkAdditionalData)sdk.getSdkAdditionalData();
  }

  /**
   * Builds the mapper from the SDK data alone, including the mapping of the project base to
   * /opt/project set in DockerSdks, with null for the other two arguments.
   */
  private static PyRemotePathMapper mapper(Sdk sdk) {
    return PythonRemoteInterpreterManager.appendBasicMappings(null, null, data(sdk));
  }

  /**
   * Takes the first registered starter whose supports accepts the SDK data; orElseThrow fails the
   * test if no starter handles this credentials type.
   */
  private static PyRemoteProcessStarterManager starter(Sdk sdk) {
    return PyRemoteProcessStarterManager.EP_NAME.getExtensionList().stream().filter(s -> s.supports(data(sdk))).findFirst().orElseThrow();
  }

  /**
   * A command line as a local run would build it: the SDK's interpreter and the project's app.py,
   * run in the project directory. The assertions show the starter rewriting these to
   * /usr/local/bin/python and /opt/project/app.py.
   */
  private static GeneralCommandLine script(Sdk sdk) {
    GeneralCommandLine commandLine = new GeneralCommandLine(sdk.getHomePath(), HostFixture.project().getBasePath() + "/app.py");
    commandLine.setWorkDirectory(HostFixture.project().getBasePath());
    return commandLine;
  }

  /**
   * Walks the cause chain from e outward and returns the command line of the first
   * ProcessNotCreatedException. If the chain has none, it wraps e in an AssertionError so the test
   * fails with the real exception.
   */
  private static String notCreated(Throwable e) {
    for (Throwable t = e; t != null; t = t.getCause()) {
      if (t instanceof ProcessNotCreatedException p) return p.getCommandLine().getCommandLineString();
    }
    throw new AssertionError(e);
  }

  @Test
  void dockerProcessRunsTheMappedScriptWithTheDebuggerFromTheHelpers() throws Exception {
    Sdk sdk = DockerSdks.docker("Docker", "python:3.11");
    GeneralCommandLine commandLine = script(sdk);
    // The debugger script is given by a local path; the expected command shows it replaced by the
    // file of the same name under the helpers path, /opt/.pycharm_helpers/pydev/pydevd.py.
    commandLine.getParametersList().addParamsGroup("Debugger").addParameters("/local/pydevd.py", "--port", "5678", "--file");
    PyRemoteProcessHandler handler = (PyRemoteProcessHandler)starter(sdk).startRemoteProcess(HostFixture.project(), commandLine, null, data(sdk), mapper(sdk));
    // The container description is checked by prefix because more fields follow workdir;
    // volumes-from is checked apart with contains.
    String container = ((DockerExecProcess)handler.getProcess()).getApplicationRuntime().toString();
    assertTrue(container.startsWith("image=python:3.11, command=[/usr/local/bin/python, /opt/project/app.py, " +
                                    "/opt/.pycharm_helpers/pydev/pydevd.py, --port, 5678, --file], entrypoint=[], workdir=/opt/project"), container);
    assertTrue(container.contains("volumes-from=pycharm_helpers_stub:ro"), container);
  }

  @Test
  void composeProcessIsTheServiceUpWithTheProjectAndHelpersMounted() {
    Sdk sdk = DockerSdks.compose("Docker", "web");
    ExecutionException e = assertThrows(ExecutionException.class,
                                        () -> starter(sdk).startRemoteProcess(HostFixture.project(), script(sdk), null, data(sdk), mapper(sdk)));
    String base = HostFixture.project().getBasePath();
    // Expected order: the compose file from DockerSdks, the workdir and project volume from the
    // path mapping, PYTHONUNBUFFERED, the helpers volume, the service name, then the mapped
    // interpreter and script.
    assertEquals("docker compose -f " + base + "/docker-compose.yml up -w /opt/project -e PYTHONUNBUFFERED=1 -v " + base + ":/opt/project" +
                 " -v pycharm_helpers(pycharm_helpers:stub):/opt/.pycharm_helpers web /usr/local/bin/python /opt/project/app.py", notCreated(e));
  }

  @Test
  @SuppressWarnings({"unchecked", "rawtypes"})
  void dockerConsoleRunsTheHelpersConsoleScriptAsAServer() throws Exception {
    Sdk sdk = DockerSdks.docker("Docker", "python:3.11");
    // Picks the console creator by comparing its credentials type with the SDK's connection type
    // by identity (==).
    PythonConsoleRemoteProcessCreator creator = PythonConsoleRemoteProcessCreator.EP_NAME.getExtensionList().stream()
      .filter(c -> c.getCredentialsType() == data(sdk).getRemoteConnectionType()).findFirst().orElseThrow();
    RemoteConsoleProcessData process = creator.createRemoteConsoleProcess(new GeneralCommandLine(sdk.getHomePath(), "pydevconsole.py"), mapper(sdk),
                                                                          HostFixture.project(), data(sdk), "pydev/pydevconsole.py",
                                                                          data(sdk).connectionCredentials().getCredentials());
    // matches needs the whole string to fit. The port is left as \d+ because the test does not fix
    // it, and the leading colon is part of the expected text.
    assertTrue(process.getCommandLine().matches(":/usr/local/bin/python /opt/.pycharm_helpers/pydev/pydevconsole.py --mode=server --port=\\d+"),
               process.getCommandLine());
  }

  @Test
  void composePackageManagerRunsTheHelperOnceInTheService() {
    Sdk sdk = DockerSdks.compose("Docker", "web");
    // The first provider that returns a manager for the SDK wins; the cast and assertInstanceOf
    // require it to be the Compose package manager.
    PyPackageManagerImpl manager = (PyPackageManagerImpl)PyPackageManagerProvider.EP_NAME.getExtensionList().stream()
      .map(p -> p.tryCreateForSdk(sdk)).filter(Objects::nonNull).findFirst().orElseThrow();
    assertInstanceOf(com.jetbrains.python.docker.compose.packaging.PyDockerComposePackageManager.class, manager);
    ExecutionException e = assertThrows(ExecutionException.class, manager::listPackages);
    // Only the tail from " run --rm" is asserted, so the executable and compose-file prefix are
    // not pinned here. --rm makes Docker remove the container after the helper's single run.
    assertTrue(notCreated(e).endsWith(" run --rm -e PYTHONUNBUFFERED=1 -v pycharm_helpers(pycharm_helpers:stub):/opt/.pycharm_helpers web " +
                                      "/usr/local/bin/python /opt/.pycharm_helpers/packaging_tool.py list"), notCreated(e));
  }
}
