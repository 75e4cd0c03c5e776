package com.jetbrains.pythonpro.example;

import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.jetbrains.django.testRunner.DjangoTestsCommandLineState;
import com.jetbrains.django.testRunner.DjangoTestsRunConfiguration;
import com.jetbrains.python.run.PythonRunner;
import java.util.List;

/**
 * {@code django-tests [target] [interpreter]}: the "Django tests" run configuration on a Django project folder such as
 * example/project/django_site, whose module has the Django facet found on opening (the interpreter, default /usr/bin/python3, needs Debian's python3-django). Makes a configuration from the
 * registered type for the Django module, types the target (default {@code polls}) into its editor and shows it,
 * checks it, prints the command line its state builds (the host's Django test helper), runs it with the host's Python
 * runner (at most 60 seconds) and prints the run tab's output.
 */
final class DjangoTestsView {
  private DjangoTestsView() {
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  static void show(Project project, List<String> args) throws Exception {
    // Arguments are positional, so giving an interpreter also requires giving a target.
    String target = args.isEmpty() ? "polls" : args.get(0);
    String interpreter = args.size() > 1 ? args.get(1) : "/usr/bin/python3";
    Module module = DjangoServerView.djangoModule(project, interpreter);
    // orElseThrow throws NoSuchElementException when "DjangoTestsConfigurationType" is not
    // registered.
    ConfigurationType type = new ExtensionPointName<ConfigurationType>("com.intellij.configurationType").getExtensionList().stream()
      .filter(t -> t.getId().equals("DjangoTestsConfigurationType")).findFirst().orElseThrow();
    DjangoTestsRunConfiguration configuration =
      (DjangoTestsRunConfiguration)type.getConfigurationFactories()[0].createTemplateConfiguration(project);
    System.out.println("configuration type: " + type.getDisplayName());
    configuration.getConfigurationModule().setModule(module);
    configuration.setModule(module);
    configuration.setSdkHome(interpreter);

    SettingsEditor editor = configuration.getConfigurationEditor();
    editor.resetFrom(configuration);
    // The target is typed before applyTo, so it reaches the configuration through the editor field
    // labelled "Target:".
    ServerRunView.type(editor.getComponent(), "Target:", target);
    Screens.show("Run/Debug Configuration: " + configuration.getName(), editor.getComponent());
    editor.applyTo(configuration);
    // Unlike the server view, a failed check is not caught and ends show with the exception.
    configuration.checkConfiguration();
    System.out.println("configuration checked: OK");

    PythonRunner runner = new PythonRunner();
    ExecutionEnvironment environment = new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), runner, configuration, project);
    DjangoTestsCommandLineState state = (DjangoTestsCommandLineState)configuration.getState(environment.getExecutor(), environment);
    System.out.println("command line: " + state.generateCommandLine().getCommandLineString());
    runner.execute(environment);
    List<RunContentDescriptor> descriptors = RunContentManager.getInstance(project).getAllDescriptors();
    RunContentDescriptor descriptor = descriptors.get(descriptors.size() - 1);
    // Waits up to 60 seconds for the tests to finish. The process is destroyed only if they are
    // still running, then gets up to 5 more seconds to terminate.
    if (!descriptor.getProcessHandler().waitFor(60000)) descriptor.getProcessHandler().destroyProcess();
    descriptor.getProcessHandler().waitFor(5000);
    System.out.println("run tab: " + descriptor.getDisplayName() + "; output:");
    System.out.print(((ConsoleViewImpl)descriptor.getExecutionConsole()).getText().indent(2));
  }
}
