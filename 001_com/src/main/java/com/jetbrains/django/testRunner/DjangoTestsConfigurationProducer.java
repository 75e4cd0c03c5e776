/*
 * Builds Django test run configurations from an editor or project-view selection and recognises
 * existing ones for the same selection. setupConfigurationFromContext runs the selected element
 * through a chain of filters: it must be a Python file or a directory, the facet must not opt out,
 * a file needs a Django test case class, and an enclosing class must be one too. It then fills in
 * a target built from the app name, or falls back to a target-less configuration for a root
 * directory. isConfigurationFromContext rebuilds the target the same way and compares it, so both
 * must derive targets identically. createConfiguration applies the same setup when only a module
 * and an app name are known.
 */
package com.jetbrains.django.testRunner;

import com.intellij.execution.Location;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.ConfigurationFromContext;
import com.intellij.execution.actions.LazyRunConfigurationProducer;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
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
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyStatement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class DjangoTestsConfigurationProducer extends LazyRunConfigurationProducer<DjangoTestsRunConfiguration> {
  @Override
  public @NotNull ConfigurationFactory getConfigurationFactory() {
    // SimpleConfigurationType is itself a ConfigurationFactory, so the registered type instance
    // found by class serves directly as the factory.
    return ConfigurationTypeUtil.findConfigurationType(DjangoTestsConfigurationType.class);
  }

  @Override
  protected boolean setupConfigurationFromContext(@NotNull DjangoTestsRunConfiguration configuration,
                                                  @NotNull ConfigurationContext context,
                                                  @NotNull Ref<PsiElement> sourceElement) {
    PsiElement element = sourceElement.get();
    // Only elements inside a Python file, or directories, are accepted; a selection in any other
    // file is left to other producers.
    if (!(element.getContainingFile() instanceof PyFile || element instanceof PsiDirectory)) {
      return false;
    }
    // When the module's Django facet has the test-runner opt-out set, no configuration is produced
    // for any element.
    if (doNotUseTestRunner(element)) {
      return false;
    }

    // If element is PsiFile - If it a regular python file, it must have Test classes
    PsiElement psiElement = element instanceof PsiFileSystemItem ? element : element.getContainingFile();
    // A file, or an element inside one, needs at least one top-level class that DjangoTestUtil
    // accepts as a Django test case; nested classes are not examined. A directory is not a PyFile,
    // so it skips this check.
    if (psiElement instanceof PyFile) {
      List<PyStatement> statements = new ArrayList<>();
      for (PyClass psiClass : ((PyFile)psiElement).getTopLevelClasses()) {
        if (DjangoTestUtil.isDjangoTestCaseClass(psiClass)) {
          statements.add(psiClass);
        }
      }
      // Either no classes or no Django classes - return false.
      // TODO: Find a way to check one level lower then top - if no classes inherit - no point to create Django config.
      if (statements.isEmpty()) {
        return false;
      }
    }

    // Find out if element is Test class or method of such class
    PyClass parentOfType = PsiTreeUtil.getParentOfType(element, PyClass.class, false);
    if (parentOfType != null && !DjangoTestUtil.isDjangoTestCaseClass(parentOfType)) {
      return false;
    }

    // Module-level functions have no containing class and pass. Methods pass only if their class
    // is a Django test case.
    PyFunction pyFunction = PsiTreeUtil.getParentOfType(element, PyFunction.class, false);
    // If it is a class method, ensure its class is a Test class.
    if (pyFunction != null) {
      PyClass containingClass = pyFunction.getContainingClass();
      if (containingClass != null && !DjangoTestUtil.isDjangoTestCaseClass(containingClass)) {
        return false;
      }
    }

    // With an app name, the target is built from the module, the app and the element. Without one,
    // only a root directory can still yield a configuration, in the branch below.
    String appName = DjangoTestUtil.getAppNameForLocation(context.getModule(), element);
    if (appName != null) {
      // The module comes from the element rather than from context.getModule(), so the
      // configuration binds to the module that owns the selected file.
      Module module = ModuleUtilCore.findModuleForPsiElement(element);
      if (module == null) {
        return false;
      }
      String target = DjangoTestUtil.buildTargetFromLocation(module, appName, element);
      setupConfiguration(configuration, appName, module, target);
      return true;
    }

    // Produce a target-less run configuration for the project root directory.
    if (DjangoFacet.isPresent(context.getModule()) && element instanceof PsiDirectory) {
      VirtualFile directory = ((PsiDirectory)element).getVirtualFile();
      final DjangoFacet facet = DjangoFacet.getInstance(context.getModule());
      assert facet != null;

      // The directory must be either the project base directory or the facet's configured project
      // root folder; any other app-less directory is rejected.
      if (!(element.getProject().getBaseDir().equals(directory) || directory.equals(facet.getConfiguration().getProjectRootFolderFile()))) {
        return false;
      }
      // No target is set here. isConfigurationFromContext also finds no app name for such a
      // directory, so these configurations are never matched back to a context.
      configuration.setName("Test: " + ((PsiDirectory)element).getName());
      configuration.setUseModuleSdk(true);
      configuration.setModule(context.getModule());
      return true;
    }

    return false;
  }

  /**
   * Names the configuration after the target (for example, target "polls" gives "Test: polls") and
   * makes it use the module's SDK.
   */
  private static void setupConfiguration(DjangoTestsRunConfiguration configuration, String packageName, Module module, String target) {
    configuration.setName("Test: " + target);
    configuration.setUseModuleSdk(true);
    configuration.setModule(module);
    configuration.setTarget(target);
  }

  /**
   * A configuration matches only if its stored target equals the target rebuilt for the current
   * location. A configuration with a null target never matches.
   */
  @Override
  public boolean isConfigurationFromContext(@NotNull DjangoTestsRunConfiguration configuration, @NotNull ConfigurationContext context) {
    Location<?> location = context.getLocation();
    if (location == null) {
      return false;
    }
    PsiElement element = location.getPsiElement();
    String appName = DjangoTestUtil.getAppNameForLocation(context.getModule(), element);
    if (appName != null) {
      Module module = ModuleUtilCore.findModuleForPsiElement(element);
      if (module == null) {
        return false;
      }

      String target = DjangoTestUtil.buildTargetFromLocation(module, appName, element);
      return configuration.getTarget() != null && configuration.getTarget().equals(target);
    }
    return false;
  }

  /**
   * Sets up a whole-app configuration without any PSI selection by passing a null element to
   * buildTargetFromLocation. The empty name given at creation is replaced by setupConfiguration,
   * and the settings are returned to the caller.
   */
  public static RunnerAndConfigurationSettings createConfiguration(Module appModule,
                                                                   String appName,
                                                                   @NotNull Project project) {
    RunnerAndConfigurationSettings settings;
    RunManager runManager = RunManager.getInstance(project);
    settings = runManager.createConfiguration("", DjangoTestsConfigurationType.class);
    String targetName = DjangoTestUtil.buildTargetFromLocation(appModule, appName, null);
    DjangoTestsRunConfiguration configuration = (DjangoTestsRunConfiguration)settings.getConfiguration();
    setupConfiguration(configuration, appName, appModule, targetName);
    return settings;
  }

  /**
   * The other configuration is not consulted: this one is preferred whenever the source element's
   * facet has not opted out of the Django test runner.
   */
  @Override
  public boolean isPreferredConfiguration(final ConfigurationFromContext self, final ConfigurationFromContext other) {
    return !doNotUseTestRunner(self.getSourceElement());
  }

  /**
   * Returns false when the element has no module or the module has no Django facet, so the opt-out
   * only takes effect from an explicit facet setting.
   */
  private static boolean doNotUseTestRunner(@NotNull PsiElement element) {
    Module predefined = ModuleUtilCore.findModuleForPsiElement(element);
    if (predefined == null) {
      return false;
    }
    DjangoFacet djangoFacet = DjangoFacet.getInstance(predefined);
    if (djangoFacet == null) {
      return false;
    }
    return djangoFacet.getConfiguration().doNotUseTestRunner();
  }
}
