/*
 * Exercises the Flask Server run configuration: the command line and environment it produces, and
 * how its options validate and locate the target. The flask app, debug state and environment go
 * into environment variables, while the command itself stays python -m flask run followed by the
 * additional options. Targets are checked according to their type, and a path target must exist
 * when its content is requested.
 */
package com.jetbrains.flask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.jetbrains.flask.runServer.FlaskRunServerConfiguration;
import com.jetbrains.flask.runServer.FlaskRunServerOptions;
import com.jetbrains.python.run.targetBasedConfiguration.PyRunTargetVariant;
import com.jetbrains.pythonpro.HostFixture;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

/** The "Flask Server" run configuration. */
class FlaskRunServerTest {
  /**
   * Returns the template configuration of the first factory of the Python.FlaskServer type;
   * HostFixture.project() is called first for its side effect.
   */
  static FlaskRunServerConfiguration configuration() {
    HostFixture.project();
    ConfigurationType type = new ExtensionPointName<ConfigurationType>("com.intellij.configurationType").getExtensionList().stream()
      .filter(t -> t.getId().equals("Python.FlaskServer")).findFirst().orElseThrow();
    return (FlaskRunServerConfiguration)type.getConfigurationFactories()[0].createTemplateConfiguration(HostFixture.project());
  }

  @Test
  void commandLineRunsFlaskWithTheAppInTheEnvironment() throws Exception {
    Path folder = Files.createTempDirectory("flask");
    Files.writeString(folder.resolve("hello.py"), "app = None\n");
    FlaskRunServerConfiguration configuration = configuration();
    configuration.setWorkingDirectory(folder.toString());
    configuration.setSdkHome("/usr/bin/python3");
    FlaskRunServerOptions options = configuration.getFlaskOptions();
    // A PATH target given as an absolute file in the working directory ends up in FLASK_APP
    // relative to that directory, joined with the application name as hello.py:app.
    options.setTargetType(PyRunTargetVariant.PATH);
    options.setTarget(folder.resolve("hello.py").toString());
    options.setApplication("app");
    options.setAdditionalOptions("--port 5001");
    // With debug on, FLASK_DEBUG is 1 and FLASK_ENV is development, as asserted below.
    options.setFlaskDebug(true);

    GeneralCommandLine line = configuration.getState(DefaultRunExecutor.getRunExecutorInstance(),
      new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), null, configuration, HostFixture.project())).generateCommandLine();
    // Neither the target nor the debug flag appears on the command line, and only the additional
    // options follow flask run.
    assertEquals("/usr/bin/python3 -m flask run --port 5001", line.getCommandLineString());
    assertEquals(folder.toFile(), line.getWorkDirectory());
    assertEquals("hello.py:app", line.getEnvironment().get("FLASK_APP"));
    assertEquals("1", line.getEnvironment().get("FLASK_DEBUG"));
    assertEquals("development", line.getEnvironment().get("FLASK_ENV"));
    assertEquals("Flask (hello.py:app)", configuration.suggestedName());
  }

  @Test
  void targetsAreCheckedByTypeAndMustBeFoundUnderTheWorkingDirectory() throws Exception {
    FlaskRunServerOptions options = new FlaskRunServerOptions();
    options.setTarget("not a module");
    options.checkValid();   // custom targets pass as they are
    // A Python target must be a qualified name, which the text not a module is not.
    options.setTargetType(PyRunTargetVariant.PYTHON);
    assertTrue(assertThrows(RuntimeConfigurationError.class, options::checkValid).getMessage().contains("qualified name"));
    options.setTarget("pkg.app");
    options.checkValid();
    // A path target that is null fails with a message about the path.
    options.setTargetType(PyRunTargetVariant.PATH);
    options.setTarget(null);
    assertTrue(assertThrows(RuntimeConfigurationError.class, options::checkValid).getMessage().contains("path"));

    Path folder = Files.createTempDirectory("flask");
    options.setTarget(folder.resolve("missing.py").toString());
    // The path target names a file that does not exist in the folder, so asking for its content
    // throws ExecutionException.
    assertThrows(ExecutionException.class, () -> options.getFlaskAppContent(LocalFileSystem.getInstance().findFileByNioFile(folder)));
    options.setTargetType(PyRunTargetVariant.PYTHON);
    options.setTarget("pkg.app");
    // A Python target is returned as it stands, whatever the folder.
    assertEquals("pkg.app", options.getFlaskAppContent(LocalFileSystem.getInstance().findFileByNioFile(folder)));
  }
}
