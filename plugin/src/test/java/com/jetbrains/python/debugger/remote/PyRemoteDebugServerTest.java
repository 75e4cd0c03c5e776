/*
 * Checks the remote debug server run configuration. It covers starting and stopping the server,
 * reading legacy and current settings, the editor form, and converting positions between local and
 * remote paths. `newConfiguration` creates a fresh template configuration from the registered
 * configuration type, so tests do not share settings.
 */
package com.jetbrains.python.debugger.remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.runners.AsyncProgramRunner;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.intellij.util.PathMappingSettings;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerUtil;
import com.jetbrains.pythonpro.HostFixture;
import com.jetbrains.python.debugger.PyDebugProcess;
import com.jetbrains.python.debugger.PySourcePosition;
import com.jetbrains.python.debugger.remote.vfs.PyPathMapper;
import com.jetbrains.python.debugger.remote.vfs.PyRemotePositionConverter;
import com.intellij.openapi.vfs.LocalFileSystem;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.jdom.Element;
import org.junit.jupiter.api.Test;

class PyRemoteDebugServerTest {
  /**
   * The type is found among all registered configuration types by class, and its first factory
   * creates the template.
   */
  private static PyRemoteDebugConfiguration newConfiguration() {
    Project project = HostFixture.project();
    ConfigurationType type = new ExtensionPointName<ConfigurationType>("com.intellij.configurationType").getExtensionList().stream()
      .filter(t -> t instanceof PyRemoteDebugConfigurationType).findFirst().orElseThrow();
    return (PyRemoteDebugConfiguration)type.getConfigurationFactories()[0].createTemplateConfiguration(project);
  }

  @Test
  void serverListensOnItsPortUntilStopped() throws Exception {
    PyRemoteDebugConfiguration configuration = newConfiguration();
    int port;
    // Port 0 asks the system for a free port. The probe socket is closed at the end of the `try`,
    // so the server can bind that port.
    try (ServerSocket probe = new ServerSocket(0)) {
      port = probe.getLocalPort();
    }
    configuration.setPort(port);
    // Even with the host set to null, the settrace call checked below names `localhost`.
    configuration.setHost(null);
    // The runner is the first registered one that accepts the debug executor for this
    // configuration.
    ProgramRunner<?> runner = new ExtensionPointName<ProgramRunner<?>>("com.intellij.programRunner").getExtensionList().stream()
      .filter(r -> r.canRun(DefaultDebugExecutor.EXECUTOR_ID, configuration)).findFirst().orElseThrow();
    runner.execute(new ExecutionEnvironment(DefaultDebugExecutor.getDebugExecutorInstance(), runner, configuration, configuration.getProject()));
    // The runner is asynchronous, so its descriptor is awaited for up to 30 seconds.
    RunContentDescriptor descriptor = ((AsyncProgramRunner<?>)runner).getLastResult().blockingGet(30, TimeUnit.SECONDS);

    // A successful connection shows the server is listening on the chosen port.
    new Socket("127.0.0.1", port).close();
    descriptor.getProcessHandler().destroyProcess();
    assertEquals(0, descriptor.getProcessHandler().getExitCode());
    // After the process is destroyed, a new connection to the port must be refused.
    assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", port).close());
    assertEquals("import pydevd\npydevd.settrace('localhost', port=" + port +
                 ", stdoutToServer=True, stderrToServer=True, suspend=True)", configuration.getSettraceCall(port));
  }

  @Test
  void storedSettingsAreReadBackAndChecked() throws Exception {
    PyRemoteDebugConfiguration configuration = newConfiguration();
    // The settings use the older field layout: `PORT`, `USE_MAPPING`, `LOCAL_ROOT`, `REMOTE_ROOT`
    // and `REDIRECT_OUTPUT`.
    Element legacy = new Element("configuration");
    JDOMExternalizerUtil.writeField(legacy, "PORT", "abc");
    JDOMExternalizerUtil.writeField(legacy, "USE_MAPPING", "true");
    JDOMExternalizerUtil.writeField(legacy, "LOCAL_ROOT", "/home/me/app");
    JDOMExternalizerUtil.writeField(legacy, "REMOTE_ROOT", "/srv/app");
    JDOMExternalizerUtil.writeField(legacy, "REDIRECT_OUTPUT", "false");
    configuration.readExternal(legacy);
    // No host field is written, so the host falls back to `localhost`.
    assertEquals("localhost", configuration.getHost());
    // The non-numeric port `abc` reads as 0.
    assertEquals(0, configuration.getPort());
    assertEquals(false, configuration.isRedirectOutput());
    // `USE_MAPPING` with the two roots becomes a path mapping, so `/home/me/app/x.py` converts to
    // `/srv/app/x.py`.
    assertEquals("/srv/app/x.py", configuration.getMappingSettings().convertToRemote("/home/me/app/x.py"));

    // 70000 is above 65535, the highest TCP port, so `checkConfiguration` must reject it.
    configuration.setPort(70000);
    assertThrows(RuntimeConfigurationError.class, configuration::checkConfiguration);

    Element stored = new Element("configuration");
    configuration.setPort(5678);
    // Writing in the current layout and reading into a new configuration must keep both the port
    // and the path mappings.
    configuration.writeExternal(stored);
    PyRemoteDebugConfiguration reread = newConfiguration();
    reread.readExternal(stored);
    assertEquals(5678, reread.getPort());
    assertEquals(configuration.getMappingSettings().getPathMappings(), reread.getMappingSettings().getPathMappings());
  }

  @Test
  void editorShowsTheSettraceLineAndAppliesTheForm() throws Exception {
    PyRemoteDebugConfiguration configuration = newConfiguration();
    configuration.setPort(5678);
    PyRemoteDebugConfigurationEditor editor = (PyRemoteDebugConfigurationEditor)configuration.getConfigurationEditor();
    // `resetFrom` fills the form, whose preview shows the settrace line for port 5678.
    editor.resetFrom(configuration);
    assertEquals("import pydevd\npydevd.settrace('localhost', port=5678, stdoutToServer=True, stderrToServer=True, suspend=True)",
                 editor.myForm.getSettracePreview());
    editor.myForm.setSuspendAfterConnect(false);
    editor.myForm.setPort(7000);
    // `applyTo` copies the edited port and the suspend flag back into the configuration.
    editor.applyTo(configuration);
    assertEquals(7000, configuration.getPort());
    assertEquals(false, configuration.isSuspendAfterConnect());
  }

  @Test
  void positionsAreMappedAndUnmappedFilesFoundByName() throws Exception {
    Project project = HostFixture.project();
    Path local = Files.createDirectories(Path.of(project.getBasePath(), "pkg"));
    Files.writeString(local.resolve("mod.py"), "x = 1\n");
    // A minimal session whose only real value is the project. The converter is given nothing else
    // from it.
    XDebugSession session = new XDebugSession() {
      @Override public Project getProject() { return project; }
      @Override public RunContentDescriptor getRunContentDescriptor() { return null; }
      @Override public XDebugProcess getDebugProcess() { return null; }
      @Override public void stop() { }
    };
    // The local `pkg` folder in the project maps to the remote `/srv/pkg`.
    PathMappingSettings mappings = new PathMappingSettings(List.of(new PathMappingSettings.PathMapping(local.toString(), "/srv/pkg")));
    PyRemotePositionConverter converter = new PyRemotePositionConverter(new PyDebugProcess(session, null, null), mappings);

    var file = LocalFileSystem.getInstance().findFileByPath(local.resolve("mod.py").toString());
    PySourcePosition remote = converter.convertToPython(XDebuggerUtil.getInstance().createPosition(file, 0));
    assertEquals("/srv/pkg/mod.py", remote.getFile());
    assertEquals(1, remote.getLine());
    // Converting the remote position back must give the same local file.
    assertEquals(file.getPath(), converter.convertFromPython(remote, "f").getFile().getPath());
    // The unmapped path `/opt/other/pkg/mod.py` is found by its trailing segments `pkg/mod.py`,
    // which match the local file.
    assertEquals(file.getPath(), converter.findLocalFile("/opt/other/pkg/mod.py").getPath());
    // No local file ends in `missing.py`, so the lookup returns null.
    assertTrue(converter.findLocalFile("/opt/other/missing.py") == null);

    // The common trailing segments of the two paths come back in path order.
    assertEquals(List.of("pkg", "mod.py"), List.of(PyPathMapper.intersectFromEnd("/opt/other/pkg/mod.py", file.getPath(), false)));
  }
}
