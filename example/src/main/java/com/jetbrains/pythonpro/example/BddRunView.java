package com.jetbrains.pythonpro.example;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.jetbrains.python.run.PythonCommandLineState;
import com.jetbrains.python.run.PythonRunner;
import com.jetbrains.python.sdk.PythonSdkType;
import java.io.File;
import java.util.List;

/**
 * {@code bdd-run <behave|lettuce> [feature file or folder] [interpreter]}: the Behave or Lettuce run configuration.
 * Sets the interpreter (default /usr/bin/python3, which needs Debian's python3-behave for behave; lettuce needs the
 * lettuce package, which Debian does not serve) as the project SDK, makes a configuration from the registered type,
 * types the feature (default example/project's bdd/features) into its editor and shows it, checks it, prints the
 * command line it builds, runs it with the host's Python runner (at most 30 seconds) and prints the run tab's output.
 */
final class BddRunView {
  private BddRunView() {
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  static void show(Project project, List<String> args) throws Exception {
    // Any first argument other than "lettuce", and no argument at all, gives Behave.
    String typeId = "lettuce".equals(args.isEmpty() ? "" : args.get(0)) ? "PyLettuceRunConfigurationType" : "PyBehaveRunConfigurationType";
    // The feature path is resolved against the project's base folder.
    String feature = new File(project.getBasePath(), args.size() > 1 ? args.get(1) : "bdd/features").getPath();
    String interpreter = args.size() > 2 ? args.get(2) : "/usr/bin/python3";
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), interpreter, null));
    ConfigurationType type = new ExtensionPointName<ConfigurationType>("com.intellij.configurationType").getExtensionList().stream()
      .filter(t -> t.getId().equals(typeId)).findFirst().orElseThrow();
    RunConfiguration configuration = type.getConfigurationFactories()[0].createTemplateConfiguration(project);
    System.out.println("configuration type: " + type.getDisplayName() + " (" + type.getConfigurationTypeDescription() + ")");

    SettingsEditor editor = configuration.getConfigurationEditor();
    editor.resetFrom(configuration);
    // The feature is typed into the field labelled "Feature file or folder:". The label must match
    // exactly.
    ServerRunView.type(editor.getComponent(), "Feature file or folder:", feature);
    // applyTo copies the editor into the configuration, so the check and the run see the typed
    // feature.
    editor.applyTo(configuration);
    Screens.show("Run/Debug Configuration: " + configuration.getName(), editor.getComponent());
    try {
      // A failed check ends the command, and nothing is run.
      configuration.checkConfiguration();
    }
    catch (RuntimeConfigurationException e) {
      System.out.println("cannot run: " + e.getMessage());
      return;
    }
    System.out.println("configuration checked: OK");

    PythonRunner runner = new PythonRunner();
    ExecutionEnvironment environment = new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), runner, configuration, project);
    // The state is built only to print its command line. execute makes its own.
    PythonCommandLineState state = (PythonCommandLineState)configuration.getState(environment.getExecutor(), environment);
    System.out.println("command line: " + state.generateCommandLine().getCommandLineString());
    try {
      runner.execute(environment);
    }
    catch (ExecutionException e) {
      System.out.println("cannot run: " + e.getMessage());
      return;
    }
    List<RunContentDescriptor> descriptors = RunContentManager.getInstance(project).getAllDescriptors();
    // The newest run tab is taken to be the one execute just opened.
    RunContentDescriptor descriptor = descriptors.get(descriptors.size() - 1);
    // The run gets at most 30 s, then is destroyed. The second waitFor allows up to 5 s more for
    // it to exit before the output is read.
    if (!descriptor.getProcessHandler().waitFor(30000)) descriptor.getProcessHandler().destroyProcess();
    descriptor.getProcessHandler().waitFor(5000);
    System.out.println("run tab: " + descriptor.getDisplayName() + "; output:");
    System.out.print(((ConsoleViewImpl)descriptor.getExecutionConsole()).getText().indent(2));
  }
}
