/*
 * Adds a `shop` app with one `SimpleTestCase` to the fixture's Django project and builds a
 * `DjangoTestsConfigurationType` configuration targeting that app. It checks the tail of the
 * generated command line and then really runs it with `/usr/bin/python3`. The test inside checks
 * that Django's `SETTINGS_MODULE` is "conf.settings". A zero exit code and "Ran 1 test" in the
 * output therefore show that the helper both ran the target and used the project's settings.
 */
package com.jetbrains.django.testRunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.jetbrains.pythonpro.HostFixture;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

/** The "Django tests" run configuration runs the project's tests through the Django test helper. */
class DjangoTestsRunConfigurationTest {
  @Test
  void runsTheTargetsTestsWithTheProjectsSettings() throws Exception {
    Project project = HostFixture.project();
    HostFixture.DjangoProject django = HostFixture.djangoProject("django-tests");
    Path root = django.root();
    Files.createDirectories(root.resolve("shop"));
    Files.writeString(root.resolve("shop/__init__.py"), "");
    // The text block's common indentation is stripped, leaving valid top-level Python.
    Files.writeString(root.resolve("shop/tests.py"), """
      from django.conf import settings
      from django.test import SimpleTestCase

      class SettingsTests(SimpleTestCase):
          def test_settings_module(self):
              self.assertEqual("conf.settings", settings.SETTINGS_MODULE)
      """);

    ConfigurationType type = new ExtensionPointName<ConfigurationType>("com.intellij.configurationType").getExtensionList().stream()
      .filter(t -> t.getId().equals("DjangoTestsConfigurationType")).findFirst().orElseThrow();
    DjangoTestsRunConfiguration configuration =
      (DjangoTestsRunConfiguration)type.getConfigurationFactories()[0].createTemplateConfiguration(project);
    configuration.getConfigurationModule().setModule(django.module());
    configuration.setModule(django.module());
    configuration.setSdkHome("/usr/bin/python3");
    // The target becomes the test label passed after `test` on the command line.
    configuration.setTarget("shop");

    GeneralCommandLine line = ((DjangoTestsCommandLineState)configuration.getState(DefaultRunExecutor.getRunExecutorInstance(),
      new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), null, configuration, project))).generateCommandLine();
    // The expected tail is the helper script, `test`, the label `shop`, then the project root as
    // the last argument; the full command line is the failure message.
    assertTrue(line.getCommandLineString().endsWith("django_test_manage.py test shop " + root), line.getCommandLineString());
    // Starts a real interpreter process, so the test needs Python and Django available at that
    // path.
    Process process = line.createProcess();
    // `unittest` prints its "Ran N test" summary to standard error, so both streams are joined
    // before searching.
    String output = new String(process.getInputStream().readAllBytes()) + new String(process.getErrorStream().readAllBytes());
    // Exit code 0 means the single test passed; the output is shown if it did not.
    assertEquals(0, process.waitFor(), output);
    assertTrue(output.contains("Ran 1 test"), output);
  }
}
