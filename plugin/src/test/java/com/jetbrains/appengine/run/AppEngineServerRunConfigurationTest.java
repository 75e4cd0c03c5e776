/*
 * Checks the run configuration type with id Python.AppEngineServer: the errors from
 * checkConfiguration, and the dev_appserver.py command line its run state builds. The
 * configuration comes from the type's first factory and is given a module and an interpreter path.
 * checkConfiguration is called twice: with no facet, then with a facet whose SDK folder it
 * rejects. Command lines are then built from that same facet, so their generation does not depend
 * on checkConfiguration passing.
 */
package com.jetbrains.appengine.run;

import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.jetbrains.appengine.facet.AppEngineFacetConfiguration;
import com.jetbrains.appengine.facet.AppEngineFacetType;
import com.jetbrains.pythonpro.HostFixture;
import com.jetbrains.python.sdk.PythonSdkType;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** The "App Engine server" run configuration's check and the dev_appserver.py command line it builds. */
class AppEngineServerRunConfigurationTest {
  @Test
  void commandLineRunsDevAppserverOfTheFacetsSdkOnTheProjectRoot() throws Exception {
    HostFixture.project();
    Path root = Files.createTempDirectory("appengine");
    Project project = ProjectManager.getInstance().loadAndOpenProject(root.toString());
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "python3", null));
    Module module = ModuleManager.getInstance(project).getModules()[0];
    // orElseThrow fails the test if no configuration type is registered under that id.
    ConfigurationType type = new ExtensionPointName<ConfigurationType>("com.intellij.configurationType").getExtensionList().stream()
      .filter(t -> t.getId().equals("Python.AppEngineServer")).findFirst().orElseThrow();
    AppEngineServerRunConfiguration configuration =
      (AppEngineServerRunConfiguration)type.getConfigurationFactories()[0].createTemplateConfiguration(project);
    configuration.setModule(module);
    configuration.setSdkHome("/usr/bin/python3");
    assertThrows(RuntimeConfigurationException.class, configuration::checkConfiguration);   // no facet yet

    AppEngineFacetConfiguration facet = new AppEngineFacetConfiguration();
    facet.setProjectRoot(root.toString());
    // checkConfiguration below rejects this folder as an invalid SDK folder, yet the command lines
    // further down are still built from it.
    facet.setSdkFolder("/opt/appengine");
    AppEngineFacetType.createAppEngineFacet(module, facet);
    assertEquals("Please specify a valid App Engine SDK folder",
                 assertThrows(RuntimeConfigurationException.class, configuration::checkConfiguration).getMessage());

    configuration.setPort(8081);
    configuration.setAdditionalOptions("--clear_datastore");
    assertEquals("/usr/bin/python3 /opt/appengine/dev_appserver.py --port 8081 --host 127.0.0.1 --clear_datastore .",
                 commandLine(configuration).getCommandLineString());
    assertEquals(root.toFile(), commandLine(configuration).getWorkDirectory());
    // With these options the trailing "." is left out, unlike the --clear_datastore case above.
    configuration.setAdditionalOptions("--debug myapp");
    assertEquals("/usr/bin/python3 /opt/appengine/dev_appserver.py --port 8081 --host 127.0.0.1 --debug myapp",
                 commandLine(configuration).getCommandLineString());
  }

  /**
   * Builds a new run state on every call with the default run executor and no runner, casts it to
   * AppEngineServerRunCommandLineState and returns its generated command line.
   */
  private static GeneralCommandLine commandLine(AppEngineServerRunConfiguration configuration) throws Exception {
    return ((AppEngineServerRunCommandLineState)configuration.getState(DefaultRunExecutor.getRunExecutorInstance(),
      new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), null, configuration, configuration.getProject()))).generateCommandLine();
  }
}
