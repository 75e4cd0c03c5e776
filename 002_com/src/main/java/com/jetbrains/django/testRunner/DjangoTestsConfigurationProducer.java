/*
 * Turns an editor or project-view location into a Django test run configuration and recognises
 * configurations that already match a location. setupConfigurationFromContext rejects the location
 * when the facet disables the test runner, when a Python file has no top-level Django TestCase
 * class, or when the enclosing class is not one. For an element inside a Django app it sets the
 * name, module, target and, where buildout provides one, the settings file. For the project base
 * directory or the facet's root folder it sets only the name and module, with no target. Matching
 * and preference use the same target builder and the same facet flag.
 */
package com.jetbrains.django.testRunner;

import com.google.common.collect.Lists;
import com.intellij.execution.Location;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.ConfigurationFromContext;
import com.intellij.execution.actions.RunConfigurationProducer;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.python.buildout.BuildoutFacet;
import com.jetbrains.python.buildout.config.psi.BuildoutPsiUtil;
import com.jetbrains.python.buildout.config.psi.impl.BuildoutCfgFile;
import com.jetbrains.python.buildout.config.psi.impl.BuildoutCfgSection;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyStatement;
import com.jetbrains.python.psi.PyUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DjangoTestsConfigurationProducer extends RunConfigurationProducer<DjangoTestsRunConfiguration> {
  public DjangoTestsConfigurationProducer() {
    super(DjangoTestsConfigurationType.getInstance());
  }

  @Override
  protected boolean setupConfigurationFromContext(DjangoTestsRunConfiguration configuration,
                                                  ConfigurationContext context,
                                                  Ref<PsiElement> sourceElement) {
    PsiElement element = sourceElement.get();
    // Only elements inside Python files or directories qualify; anything else is left to other
    // producers.
    if (!(element.getContainingFile() instanceof PyFile) && !(element instanceof PsiDirectory))
      return false;
    if (doNotUseTestRunner(element)) {
      return false;
    }
    // A directory is its own file-system item; any other element is replaced by its containing
    // file.
    PsiElement file = element instanceof PsiFileSystemItem ? element : element.getContainingFile();
    if (file instanceof PyFile) {
      // The list is only tested for emptiness, so one Django TestCase class anywhere in the file
      // is enough.
      List<PyStatement> result = Lists.newArrayList();
      for (PyClass cls : ((PyFile)file).getTopLevelClasses()) {
        if (DjangoTestUtil.isDjangoTestCaseClass(cls)) {
          result.add(cls);
        }
      }
      if (result.isEmpty()) {
        return false;
      }
    }

    // The false argument lets the element itself count, so a class element is checked directly.
    PyClass pyClass = PsiTreeUtil.getParentOfType(element, PyClass.class, false);
    if (pyClass != null && !DjangoTestUtil.isDjangoTestCaseClass(pyClass)) {
      return false;
    }

    PyFunction pyFunction = PsiTreeUtil.getParentOfType(element, PyFunction.class, false);
    if (pyFunction != null) {
      // A method is rejected if its own class is not a Django TestCase, even when the earlier
      // class check passed.
      pyClass = pyFunction.getContainingClass();
      if (pyClass != null && !DjangoTestUtil.isDjangoTestCaseClass(pyClass)) {
        return false;
      }
    }
    // A resolved app name takes priority; the directory case below is reached only when no app is
    // found.
    final String appName = DjangoTestUtil.getAppNameForLocation(context.getModule(), element);
    if (appName != null) {
      final Module module = ModuleUtilCore.findModuleForPsiElement(element);
      if (module == null)
        return false;
      String target = DjangoTestUtil.buildTargetFromLocation(module, appName, element);
      setupConfiguration(configuration, appName, module, target);
      return true;
    }

    // A project base directory or the facet's configured root gets a configuration with no target,
    // so the whole project is tested.
    if (DjangoFacet.isPresent(context.getModule()) && element instanceof PsiDirectory) {
      final VirtualFile virtualFile = ((PsiDirectory)element).getVirtualFile();
      final DjangoFacet djangoFacet = DjangoFacet.getInstance(context.getModule());
      assert djangoFacet != null;
      if (element.getProject().getBaseDir().equals(virtualFile) ||
          virtualFile.equals(djangoFacet.getConfiguration().getProjectRootFolderFile())) {
        configuration.setName("Test: " +((PsiDirectory)element).getName());
        configuration.setUseModuleSdk(true);
        configuration.setModule(context.getModule());
        return true;
      }
    }

    return false;
  }

  private static void setupConfiguration(DjangoTestsRunConfiguration configuration,
                                         String appName,
                                         Module module,
                                         String target) {
    // The target doubles as the display name, for example "Test: polls".
    configuration.setName("Test: " + target);
    configuration.setUseModuleSdk(true);
    configuration.setModule(module);
    configuration.setTarget(target);
    setDefaultSettingsFile(configuration, appName);
  }

  /**
   * Sets a settings file only if buildout's Django section names this app in its "test" option.
   */
  private static void setDefaultSettingsFile(DjangoTestsRunConfiguration configuration, String appName) {
    final BuildoutFacet buildoutFacet = BuildoutFacet.getInstance(configuration.getModule());
    if (buildoutFacet != null) {
      final BuildoutCfgFile configFile = buildoutFacet.getConfigPsiFile();
      if (configFile != null) {
        final BuildoutCfgSection section = BuildoutPsiUtil.getDjangoSection(configFile);
        if (section != null && appName.equals(section.getOptionValue("test"))) {
          String projectName = section.getOptionValue("project");
          String settingsFileName = section.getOptionValue("settings");
          if (projectName != null && settingsFileName != null) {
            // For project "mysite" and settings "settings", this looks for "mysite/settings.py" in
            // the module roots.
            final VirtualFile settingsFile = PyUtil.findInRoots(configuration.getModule(), projectName + "/" + settingsFileName + ".py");
            if (settingsFile != null) {
              configuration.setSettingsFile(settingsFile.getPath());
            }
          }
        }
      }
    }
  }

  /**
   * Matches only by target equality, so a configuration with a null target never matches.
   */
  @Override
  public boolean isConfigurationFromContext(DjangoTestsRunConfiguration configuration, ConfigurationContext context) {
    Location location = context.getLocation();
    if (location == null) return false;
    PsiElement element = location.getPsiElement();
    String appName = DjangoTestUtil.getAppNameForLocation(context.getModule(), element);
    if (appName != null) {
      final Module module = ModuleUtilCore.findModuleForPsiElement(element);
      if (module == null)
        return false;
      String target = DjangoTestUtil.buildTargetFromLocation(module, appName, element);
      return configuration.getTarget() != null && configuration.getTarget().equals(target);
    }
    return false;
  }

  public static RunnerAndConfigurationSettings createConfiguration(Module module, String appName, @NotNull Project project) {
    RunnerAndConfigurationSettings result = RunManager.getInstance(project).createRunConfiguration("",
                                                                                                   DjangoTestsConfigurationType.getInstance().getDjangoTestsFactory());
    // The null location gives a target covering the whole app.
    String target = DjangoTestUtil.buildTargetFromLocation(module, appName, null);
    setupConfiguration((DjangoTestsRunConfiguration)result.getConfiguration(), appName, module, target);
    return result;
  }

  @Override
  public boolean isPreferredConfiguration(ConfigurationFromContext self, ConfigurationFromContext other) {
    // Preference depends only on the facet flag; otherwise this configuration always wins over the
    // other one.
    if (doNotUseTestRunner(self.getSourceElement())) {
      return false;
    }
    return true;
  }

  private static boolean doNotUseTestRunner(@NotNull PsiElement element) {
    Module module = ModuleUtilCore.findModuleForPsiElement(element);
    // With no module or no Django facet, the test runner is allowed.
    if (module == null) {
      return false;
    }
    DjangoFacet facet = DjangoFacet.getInstance(module);
    if (facet == null) {
      return false;
    }
    return facet.getConfiguration().doNotUseTestRunner();
  }
}
