/*
 * Builds FastAPI run configurations from the registered configuration type and checks both their
 * validation and the uvicorn command lines they produce. configuration() fixes the interpreter
 * path and the application file. commandLine() turns a configuration into its command-line string
 * through a run execution environment, and that is where problems with the file surface as
 * FastApiExecutionException.
 */
package com.jetbrains.fastapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RuntimeConfigurationWarning;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.run.PythonCommandLineState;
import com.jetbrains.pythonpro.HostFixture;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

/** The "FastAPI" run configuration. */
class FastApiRunTest {
  private static FastApiRunConfiguration configuration(Path file) {
    Project project = HostFixture.project();
    ConfigurationType type = new ExtensionPointName<ConfigurationType>("com.intellij.configurationType").getExtensionList().stream()
      .filter(t -> t.getId().equals("Python.FastAPI")).findFirst().orElseThrow();
    // The first factory's template configuration is used, so each test starts from template
    // defaults before the SDK home and file are set.
    FastApiRunConfiguration configuration = (FastApiRunConfiguration)type.getConfigurationFactories()[0].createTemplateConfiguration(project);
    configuration.setSdkHome("/usr/bin/python3");
    configuration.getFastApiOptions().setFile(file.toString());
    return configuration;
  }

  private static String commandLine(FastApiRunConfiguration configuration) throws Exception {
    ExecutionEnvironment environment = new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), null, configuration, configuration.getProject());
    // getState is cast to PythonCommandLineState, so generateCommandLine can be called without
    // starting a process.
    return ((PythonCommandLineState)configuration.getState(environment.getExecutor(), environment)).generateCommandLine().getCommandLineString();
  }

  @Test
  void uvicornRunsTheAppFoundInTheFileByItsModuleName() throws Exception {
    Path folder = Files.createDirectories(Path.of(HostFixture.project().getBasePath(), "service"));
    // The module name comes from the file's place under the project base, so service/main.py gives
    // service.main. The app name comes from the FastAPI() assignment web, not from the first
    // top-level target x.
    Path main = Files.writeString(folder.resolve("main.py"), "import fastapi\n\nx = 1\nweb = fastapi.FastAPI()\n");
    FastApiRunConfiguration configuration = configuration(main);
    configuration.checkConfiguration();
    // Before any additional options are set, the command ends in --reload, and setting them below
    // replaces it.
    assertEquals("/usr/bin/python3 -m uvicorn service.main:web --reload", commandLine(configuration));
    configuration.getFastApiOptions().setAppName("other");
    configuration.getFastApiOptions().setAdditionalOptions("--port \"8001\"");
    // An explicit app name overrides the one found in the file, and the quotes around 8001 do not
    // appear in the resulting command string.
    assertEquals("/usr/bin/python3 -m uvicorn service.main:other --port 8001", commandLine(configuration));
  }

  @Test
  void aFileThatIsNoPythonFileOrHasNoAppIsReported() throws Exception {
    Path folder = Files.createDirectories(Path.of(HostFixture.project().getBasePath(), "service"));
    Path text = Files.writeString(folder.resolve("notes.txt"), "web = FastAPI()\n");
    // A text file is only a warning at check time, but it fails with an exception once the command
    // line is built.
    assertThrows(RuntimeConfigurationWarning.class, () -> configuration(text).checkConfiguration());
    assertEquals("Cannot run FastAPI: the application file is not a valid Python file",
                 assertThrows(FastApiExecutionException.class, () -> commandLine(configuration(text))).getMessage());
    // A Python file that creates a Flask app but no FastAPI app gives a message naming the file.
    Path empty = Files.writeString(folder.resolve("empty.py"), "web = Flask()\n");
    assertEquals("No FastAPI application was found in empty.py",
                 assertThrows(FastApiExecutionException.class, () -> commandLine(configuration(empty))).getMessage());
  }
}
