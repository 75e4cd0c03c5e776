/*
 * Runs the Django "test" command through the IDE's run-configuration machinery. execute joins the
 * parameters with spaces into a single test target. It reuses an existing Django tests run
 * configuration with the same target, or otherwise has DjangoTestsConfigurationProducer create
 * one. It then launches that configuration with the default run executor.
 */
package com.jetbrains.django.manage;

import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.commandInterface.command.CommandExecutor;
import com.jetbrains.django.testRunner.DjangoTestsConfigurationProducer;
import com.jetbrains.django.testRunner.DjangoTestsConfigurationType;
import com.jetbrains.django.testRunner.DjangoTestsRunConfiguration;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class TestsExecutor implements CommandExecutor {
  /**
   * A shared, stateless instance; the private constructor prevents any other instance.
   */
  static final CommandExecutor INSTANCE = new TestsExecutor();

  private TestsExecutor() {
  }

  @Override
  public void execute(@NotNull final String commandName,
                      @NotNull final Module module,
                      @NotNull final List<String> params,
                      @Nullable final ConsoleView consoleView) {
    // For example, params ["app.tests", "OtherTest"] give the target "app.tests OtherTest"; an
    // empty list gives an empty target.
    ProgramRunnerUtil.executeConfiguration(getConfiguration(module, StringUtil.join(params, " ")),
                                           DefaultRunExecutor.getRunExecutorInstance());
  }

  private static RunnerAndConfigurationSettings getConfiguration(@NotNull final Module module, @NotNull final String target) {
    final Project project = module.getProject();
    final RunManager runManager = RunManager.getInstance(project);
    final List<RunnerAndConfigurationSettings> configurations = runManager.getConfigurationSettingsList(DjangoTestsConfigurationType.getInstance());
    // Only configurations of the Django tests type are scanned, and the first one whose target
    // equals the joined string is reused. Comparing.equal also treats two null values as equal.
    for (final RunnerAndConfigurationSettings configuration : configurations) {
      if (configuration.getConfiguration() instanceof DjangoTestsRunConfiguration &&
          Comparing.equal(target, ((DjangoTestsRunConfiguration)configuration.getConfiguration()).getTarget())) {
        return configuration;
      }
    }
    // Reached only when no existing configuration matches the target.
    return DjangoTestsConfigurationProducer.createConfiguration(module, target, project);
  }
}
