/*
 * Checks the "Pyramid server" run configuration made from its registered type's factory. One test
 * steps through the validation errors getState raises as settings are filled in, then checks the
 * pserve command line and its environment. Another writes settings to an XML element and reads
 * them into a fresh configuration.
 */
package com.jetbrains.pyramid.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.jetbrains.pythonpro.HostFixture;
import org.jdom.Element;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The "Pyramid server" run configuration, made by the registered configuration type. */
class PyramidRunConfigurationTest {
  /**
   * Finds the type by class, checks its id and returns a fresh template configuration from its
   * factory.
   */
  static PyramidRunConfiguration create() {
    Project project = HostFixture.project();
    PyramidRunConfigurationType type = ConfigurationTypeUtil.findConfigurationType(PyramidRunConfigurationType.class);
    assertEquals("Python.PyramidServer", type.getId());
    return (PyramidRunConfiguration)type.PYRAMID_FACTORY.createTemplateConfiguration(project);
  }

  /**
   * A minimal module that has only a name and the test project, enough to satisfy the module
   * check.
   */
  static class TestModule extends UserDataHolderBase implements Module {
    @Override public String getName() { return "app"; }

    @Override public Project getProject() { return HostFixture.project(); }
  }

  @Test
  void commandLineAndEnvironment() throws ExecutionException {
    PyramidRunConfiguration configuration = create();
    ExecutionEnvironment env = new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), null, configuration, HostFixture.project());
    // With no module set, getState fails on the module check first.
    assertEquals("Please select Pyramid module",
                 assertThrows(ExecutionException.class, () -> configuration.getState(env.getExecutor(), env)).getMessage());
    configuration.getConfigurationModule().setModule(new TestModule());
    // Once a module is set, the missing configuration file is the next failure.
    assertEquals("Please specify configuration file",
                 assertThrows(ExecutionException.class, () -> configuration.getState(env.getExecutor(), env)).getMessage());
    configuration.setSdkHome("python3");
    configuration.setConfFile("/srv/my app/development.ini");
    configuration.setAdditionalOptions("--reload -v");
    // Parameter zero is the load_entry_point.py helper. The configuration file follows as one
    // argument even though it contains a space, and the additional options are split on whitespace
    // into "--reload" and "-v".
    GeneralCommandLine commandLine = ((PyramidRunCommandLineState)configuration.getState(env.getExecutor(), env)).generateCommandLine();
    List<String> parameters = commandLine.getParametersList().getList();
    assertTrue(parameters.get(0).endsWith("load_entry_point.py"), parameters.toString());
    assertEquals(List.of("/srv/my app/development.ini", "--reload", "-v"), parameters.subList(1, parameters.size()));
    // These two variables name the distribution and the entry point the helper runs.
    assertEquals("pyramid", commandLine.getEnvironment().get("PYCHARM_EP_DIST"));
    assertEquals("pserve", commandLine.getEnvironment().get("PYCHARM_EP_NAME"));
    // the module's content root on PYTHONPATH, so that pserve imports the project's packages
    String pythonPath = commandLine.getEnvironment().get("PYTHONPATH");
    // PYTHONPATH is split on the platform's path separator, and one entry must be the project base
    // folder.
    assertTrue(List.of(pythonPath.split(File.pathSeparator)).contains(HostFixture.project().getBaseDir().getPath()), pythonPath);
  }

  @Test
  void storedFields() {
    PyramidRunConfiguration configuration = create();
    configuration.setConfFile("development.ini");
    configuration.setBrowserUrl("");
    Element element = new Element("configuration");
    // The configuration is stored in a bare element and loaded into a second configuration from
    // create().
    configuration.writeExternal(element);
    PyramidRunConfiguration read = create();
    read.readExternal(element);
    assertEquals("development.ini", read.getConfigFile());
    // An empty URL is written so that it reads back as null.
    assertNull(read.getBrowserUrl(), "an empty URL keeps the browser off");
  }
}
