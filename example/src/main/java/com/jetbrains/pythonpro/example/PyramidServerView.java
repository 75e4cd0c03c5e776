/*
 * Creates a Pyramid server run configuration from the registered type's factory, fills it in as a
 * user would, shows its editor, then launches it and echoes its output. The interpreter goes both
 * to the project SDK and to the configuration's SDK home, the module is the project's first, and
 * the config file is resolved under the project base path. Execution goes through an
 * ExecutionEnvironment for the default run executor, whose state both prints and starts the
 * command. The output listener is attached before startNotify, and if the process is still running
 * when the wait ends, it is destroyed.
 */
package com.jetbrains.pythonpro.example;

import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Key;
import com.jetbrains.pyramid.run.PyramidRunCommandLineState;
import com.jetbrains.pyramid.run.PyramidRunConfiguration;
import com.jetbrains.pyramid.run.PyramidRunConfigurationType;
import com.jetbrains.python.sdk.PythonSdkType;

import java.io.File;
import java.util.List;

/**
 * {@code pyramid-server <config.ini> [interpreter] [seconds]}: a "Pyramid server" run configuration made by the
 * registered type's factory, as the user fills in its editor (the module, the config file, the browser URL): its
 * editor (in a window where there is a display), its command line, then the process started and its output for a
 * few seconds (the server runs until stopped; it is stopped then).
 */
final class PyramidServerView {
  private PyramidServerView() {
  }

  static void show(Project project, List<String> args) throws Exception {
    PyramidRunConfigurationType type = ConfigurationTypeUtil.findConfigurationType(PyramidRunConfigurationType.class);
    System.out.println("run configuration type: " + type.getDisplayName() + " (" + type.getId() + ")");
    // createTemplateConfiguration gives a fresh configuration that is not added to the run
    // manager.
    PyramidRunConfiguration configuration = (PyramidRunConfiguration)type.PYRAMID_FACTORY.createTemplateConfiguration(project);
    // The default "python3" is a bare command name rather than a path.
    String interpreter = args.size() > 1 ? args.get(1) : "python3";
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), interpreter, null));
    configuration.getConfigurationModule().setModule(ModuleManager.getInstance(project).getModules()[0]);
    configuration.setConfFile(new File(project.getBasePath(), args.get(0)).getPath());
    configuration.setSdkHome(interpreter);
    configuration.setWorkingDirectory(project.getBasePath());
    configuration.setBrowserUrl("http://localhost:6543");
    // getConfigurationEditor returns a wildcard-typed editor; the unchecked cast lets resetFrom
    // accept this configuration.
    @SuppressWarnings("unchecked")
    SettingsEditor<PyramidRunConfiguration> editor = (SettingsEditor<PyramidRunConfiguration>)configuration.getConfigurationEditor();
    // resetFrom copies the values set above into the editor's fields so the window shows them.
    editor.resetFrom(configuration);
    Screens.show("Pyramid server", editor.getComponent());

    ExecutionEnvironment environment =
      new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), null, configuration, project);
    // The cast requires the configuration to return Pyramid's own command-line state.
    PyramidRunCommandLineState state = (PyramidRunCommandLineState)configuration.getState(environment.getExecutor(), environment);
    // The command line is printed before execute, so it is shown even if starting the process
    // fails.
    System.out.println("command line: " + state.generateCommandLine().getCommandLineString());
    ExecutionResult result = state.execute(environment.getExecutor());
    ProcessHandler handler = result.getProcessHandler();
    // The listener is added before startNotify, because output reading begins there and text sent
    // before a listener is attached would not reach it.
    handler.addProcessListener(new ProcessAdapter() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        // print rather than println is used because each event's text carries its own line
        // endings.
        System.out.print("  | " + event.getText());
      }
    });
    handler.startNotify();
    // waitFor returns false on timeout. The third argument is in seconds (default 10), so "3"
    // waits 3000 ms; a non-numeric value throws NumberFormatException.
    if (!handler.waitFor(1000L * (args.size() > 2 ? Integer.parseInt(args.get(2)) : 10))) {
      System.out.println("(stopping the server)");
      handler.destroyProcess();
      // This gives the destroyed process up to five more seconds to end; the result is not
      // checked.
      handler.waitFor(5000);
    }
    System.out.println("process finished");
  }
}
