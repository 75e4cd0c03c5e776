/*
 * Runs the test command as an IDE run configuration rather than through a console. The parameters,
 * joined with spaces, form the test target. An existing Django tests configuration with exactly
 * that target is reused; otherwise DjangoTestsConfigurationProducer creates one. The configuration
 * is then started with the default run executor, and the console view is not used.
 */
package com.jetbrains.django.manage;

import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.commandInterface.command.CommandExecutor;
import com.jetbrains.django.testRunner.DjangoTestsConfigurationProducer;
import com.jetbrains.django.testRunner.DjangoTestsConfigurationType;
import com.jetbrains.django.testRunner.DjangoTestsRunConfiguration;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class TestsExecutor implements CommandExecutor {
  static final CommandExecutor INSTANCE = new TestsExecutor();

  private TestsExecutor() {
  }

  @Override
  public void execute(@NotNull String commandName,
                      @NotNull Module module,
                      @NotNull List<String> parameters,
                      @Nullable ConsoleView consoleView,
                      @Nullable Runnable onExecuted) {
    // For example, parameters ["app1", "app2.tests"] give the target "app1 app2.tests", and an
    // empty list gives "".
    ProgramRunnerUtil.executeConfiguration(getConfiguration(module, StringUtil.join(parameters, " ")), DefaultRunExecutor.getRunExecutorInstance());
    if (onExecuted != null) {
      onExecuted.run();
    }
  }

  private static RunnerAndConfigurationSettings getConfiguration(@NotNull Module module, @NotNull String target) {
    Project project = module.getProject();
    RunManager runManager = RunManager.getInstance(project);
    List<RunnerAndConfigurationSettings> settings = runManager.getConfigurationSettingsList(DjangoTestsConfigurationType.class);
    for (RunnerAndConfigurationSettings s : settings) {
      // The instanceof check guards the cast. Targets must match exactly, so the same tests in a
      // different order or with different spacing get a new configuration.
      if (s.getConfiguration() instanceof DjangoTestsRunConfiguration
          && Objects.equals(target, ((DjangoTestsRunConfiguration)s.getConfiguration()).getTarget())) {
        return s;
      }
    }

    // Reached when no configuration of this type has the target, including when the list is empty.
    return DjangoTestsConfigurationProducer.createConfiguration(module, target, project);
  }
}
