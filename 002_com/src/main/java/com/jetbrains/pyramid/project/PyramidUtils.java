/*
 * Static helpers for Pyramid projects: a layout check used by the view marker and the request type
 * code, and a routine that sets up run configurations for a module. isPyramidProject requires a
 * Python SDK and a fixed set of files and folders under the project base directory.
 * createRunConfigurations builds a unittest configuration aimed at setup.py and a Pyramid
 * configuration aimed at development.ini, both working in the base directory.
 */
package com.jetbrains.pyramid.project;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.jetbrains.pyramid.run.PyramidRunConfiguration;
import com.jetbrains.pyramid.run.PyramidRunConfigurationType;
import com.jetbrains.python.run.PyRunConfigurationFactory;
import com.jetbrains.python.run.targetBasedConfiguration.PyRunTargetVariant;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.python.testing.PyUnitTestConfiguration;
import com.jetbrains.python.testing.PyUnitTestFactory;

import java.io.File;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class PyramidUtils {
  private PyramidUtils() {
  }

  /**
   * Returns true only when all of these exist: an SDK for the element, a base directory, a child
   * folder named after the base directory in lower case, setup.py and development.ini. The app
   * folder must also hold a static folder, a templates folder and views.py. For example, a base
   * named MyApp needs a child myapp.
   */
  public static boolean isPyramidProject(@NotNull PsiElement element) {
    final Sdk sdk = PythonSdkType.findPythonSdk(element);

    if (sdk == null) return false;

    final VirtualFile base = element.getProject().getBaseDir();
    if (base == null) return false;

    // Lowercased with the English locale so the folder name does not shift under locale-specific
    // case rules.
    final VirtualFile appDir = base.findChild(base.getName().toLowerCase(Locale.ENGLISH));
    final VirtualFile setupPy = base.findChild("setup.py");
    final VirtualFile development = base.findChild("development.ini");
    if (appDir == null || setupPy == null || development == null) return false;

    final VirtualFile staticDir = appDir.findChild("static");
    final VirtualFile templatesDir = appDir.findChild("templates");
    final VirtualFile viewsPy = appDir.findChild("views.py");
    if (staticDir == null || templatesDir == null || viewsPy == null) return false;

    return true;
  }

  /**
   * Expects base to be the project root that holds setup.py and development.ini, since both
   * configurations build their paths from it.
   */
  public static void createRunConfigurations(final Module module, VirtualFile base) {
    //unittest for setup.py
    final ConfigurationFactory factory = PyUnitTestFactory.INSTANCE;
    final Project project = module.getProject();
    final RunManager runManager = RunManager.getInstance(project);

    final RunnerAndConfigurationSettings runnerAndConfigurationSettings =
      runManager.createRunConfiguration(module.getName(), factory);

    // The cast holds because the settings were created from the unittest factory.
    final PyUnitTestConfiguration pyUnitTestConfiguration = (PyUnitTestConfiguration)runnerAndConfigurationSettings.getConfiguration();
    pyUnitTestConfiguration.setName("Tests in setup.py");
    pyUnitTestConfiguration.getTarget().setTargetType(PyRunTargetVariant.PATH);
    // The path target variant is set before the target string, which joins the base path in
    // system-dependent form with setup.py.
    pyUnitTestConfiguration.getTarget().setTarget(FileUtil.toSystemDependentName(base.getPath()) + File.separator + "setup.py");
    pyUnitTestConfiguration.setWorkingDirectory(base.getPath());
    pyUnitTestConfiguration.setUseModuleSdk(true);
    pyUnitTestConfiguration.setModule(module);
    // Registering the settings with the run manager is what puts the test configuration in the
    // project's run list.
    runManager.addConfiguration(runnerAndConfigurationSettings);

    //Runner
    final ConfigurationFactory pyramidConfigurationFactory = PyramidRunConfigurationType.getInstance().PYRAMID_FACTORY;
    final PyRunConfigurationFactory configurationFactory = PyRunConfigurationFactory.getInstance();
    // Created through the Python run configuration factory for this module; the cast relies on
    // PYRAMID_FACTORY producing a PyramidRunConfiguration.
    final RunnerAndConfigurationSettings settings = configurationFactory.createRunConfiguration(module, pyramidConfigurationFactory);
    final PyramidRunConfiguration configuration = (PyramidRunConfiguration)settings.getConfiguration();
    // The Pyramid configuration reads development.ini from the base directory and uses that
    // directory as its working directory.
    configuration.setConfFile(FileUtil.toSystemDependentName(base.getPath()) + File.separator + "development.ini");
    configuration.setWorkingDirectory(base.getPath());
  }
}
