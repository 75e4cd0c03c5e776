/*
 * Finds the `Python.DjangoServer` configuration type and makes a template configuration from its
 * first factory. It binds the configuration to the fixture's Django project module and sets the
 * interpreter, host and port. It then builds the command line from the run state without starting
 * a process. The checks cover the command string, the working folder (the project root) and the
 * `DJANGO_SETTINGS_MODULE` variable.
 */
package com.jetbrains.django.run;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.jetbrains.pythonpro.HostFixture;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

/** The "Django Server" run configuration. */
class DjangoServerRunConfigurationTest {
  @Test
  void commandLineRunsManagePyRunserverOnHostAndPortWithTheSettingsModule() throws Exception {
    Project project = HostFixture.project();
    HostFixture.DjangoProject django = HostFixture.djangoProject("django");
    Path root = django.root();

    ConfigurationType type = new ExtensionPointName<ConfigurationType>("com.intellij.configurationType").getExtensionList().stream()
      .filter(t -> t.getId().equals("Python.DjangoServer")).findFirst().orElseThrow();
    // Only the first factory of the type is used.
    DjangoServerRunConfiguration configuration =
      (DjangoServerRunConfiguration)type.getConfigurationFactories()[0].createTemplateConfiguration(project);
    // Both the configuration-module holder and the module setter are given the same module.
    configuration.getConfigurationModule().setModule(django.module());
    configuration.setModule(django.module());
    configuration.setSdkHome("/usr/bin/python3");
    configuration.setHost("127.0.0.1");
    configuration.setPort(8123);

    // `getState` needs an execution environment for the run executor; `generateCommandLine` only
    // builds the command and launches nothing.
    GeneralCommandLine line = ((DjangoServerRunCommandLineState)configuration.getState(DefaultRunExecutor.getRunExecutorInstance(),
      new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), null, configuration, project))).generateCommandLine();
    assertEquals("/usr/bin/python3 " + root.resolve("manage.py") + " runserver 127.0.0.1:8123", line.getCommandLineString());
    assertEquals(root.toFile(), line.getWorkDirectory());
    // "conf.settings" is the settings module the fixture's Django project is expected to carry.
    assertEquals("conf.settings", line.getEnvironment().get("DJANGO_SETTINGS_MODULE"));
  }
}
