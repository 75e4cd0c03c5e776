package com.jetbrains.python.gherkin.api;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.jetbrains.python.gherkin.PyBDDFramework;
import com.jetbrains.python.gherkin.PyStepDefinition;
import com.jetbrains.python.packaging.PyPackage;
import com.jetbrains.python.packaging.PyPackageManager;
import com.jetbrains.python.packaging.PyPackageUtil;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.sdk.PythonSdkType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.CucumberJvmExtensionPoint;

/**
 * Base class to ask questions about frameworks from different levels of API.
 */
public class PyGherkinApi {
  @NotNull
  private final List<PyBDDFramework> myFrameworks = new ArrayList<PyBDDFramework>(); // Collection of all frameworks
  @NotNull
  private final Module myModule; // Module to work with

  /**
   * API access.
   *
   * @param element element inside gherkin context to find module with
   * @return api or null if module could not be found
   */
  @Nullable
  public static PyGherkinApi getPyGherkinApi(@NotNull final PsiElement element) {
    final Module module = ModuleUtilCore.findModuleForPsiElement(element);
    return module != null ? new PyGherkinApi(module) : null;
  }

  public PyGherkinApi(@NotNull final Module module) {
    myModule = module;
    // Only extensions implementing PyBDDFramework are kept; other Cucumber extensions (for other
    // languages) are ignored. The list is built once per instance, so frameworks registered later
    // are not seen.
    for (CucumberJvmExtensionPoint object : CucumberJvmExtensionPoint.EP_NAME.getExtensions()) {
      if (object instanceof PyBDDFramework) {
        myFrameworks.add((PyBDDFramework)object);
      }
    }
    // Callers rely on at least one framework; with assertions disabled an empty list passes and
    // lookups simply return null.
    assert !myFrameworks.isEmpty() : "No frameworks installed: idea misconfigured?";
  }


  /**
   * @return all frameworks known to system (immutable)
   */
  @NotNull
  public List<PyBDDFramework> getAllFrameworks() {
    return Collections.unmodifiableList(myFrameworks);
  }

  public boolean isInstalledFramework(@NotNull final PyBDDFramework framework) {
    Sdk sdk = PythonSdkType.findPythonSdk(myModule);
    if (sdk == null) {
      return false;
    }
    final List<PyPackage> packageList = PyPackageManager.getInstance(sdk).getPackages();
    // The framework counts as installed only if the module has a Python SDK, the package list
    // could be obtained, and a package with exactly the framework's name is present.
    return (packageList != null) && (PyPackageUtil.findPackage(packageList, framework.getFrameworkName()) != null);
  }

  /**
   * @param framework framework to check
   * @return true if user selected this framework explicitly
   */
  public boolean isPreferedFramework(@NotNull final PyBDDFramework framework) {
    // Compares against the name stored in the module configuration; when no preference is stored,
    // no framework matches.
    return framework.getFrameworkName().equals(PyBDDFrameworkConfig.getInstance(myModule).getPreferedFrameworkName());
  }

  /**
   * @param frameworkName    framework name
   * @return corresponding service or null if not found
   * {@link PyBDDFramework#getFrameworkName()}
   */
  @Nullable
  public PyBDDFramework findFrameworkByName(@NotNull final String frameworkName) {
    for (final PyBDDFramework bddFramework : myFrameworks) {
      if (bddFramework.getFrameworkName().equals(frameworkName)) {
        return bddFramework;
      }
    }
    return null;
  }

  /**
   * @return service set by user or null
   */
  @Nullable
  public PyBDDFramework getPreferedFramework() {
    for (PyBDDFramework framework : myFrameworks) {
      if (isPreferedFramework(framework)) {
        return framework;
      }
    }
    return null;
  }

  /**
   * @return recommended framework: the one set by user, the only known one, or the only one installed in configured SDK; null otherwise.
   * However, user can always use any service, but this one is "the best choice".
   */
  @Nullable
  public PyBDDFramework getRecommendedFramework() {
    // If user set his choice, we trust him
    final PyBDDFramework configurated = getPreferedFramework();
    if (configurated != null) {
      return configurated;
    }
    // If there is only one framework, lets return it
    if (myFrameworks.size() == 1) {
      return myFrameworks.get(0);
    }
    // Installed frameworks
    final Collection<PyBDDFramework> installedFrameworks = new HashSet<PyBDDFramework>();
    for (final PyBDDFramework framework : myFrameworks) {
      if (isInstalledFramework(framework)) {
        installedFrameworks.add(framework);
      }
    }
    // If one framework is installed we recommend it
    if (installedFrameworks.size() == 1) {
      return installedFrameworks.iterator().next();
    }
    // If there is no or more than one installed framework we don't recommend anything
    return null;
  }

  /**
   * Stores the framework preferred by user.
   *
   * @param frameworksToOnlyEnable Preferred framework. If null is passed, preference is cleared.
   */
  public void setPreferedFramework(@Nullable final PyBDDFramework frameworksToOnlyEnable) {
    final PyBDDFrameworkConfig config = PyBDDFrameworkConfig.getInstance(myModule);
    // Passing null clears the stored preference, after which getRecommendedFramework falls back to
    // the single-framework and installed-package rules.
    if (frameworksToOnlyEnable == null) {
      config.setPreferedFrameworkName(null);
    }
    else {
      config.setPreferedFrameworkName(frameworksToOnlyEnable.getFrameworkName());
    }
  }

  /**
   * Finds framework by provided framework definition class.
   *
   * @param clazz framework class to search
   * @return framework of this class or null if no any
   */
  @Nullable
  public <F extends PyBDDFramework> F findFrameworkByClass(@NotNull final Class<F> clazz) {
    for (final PyBDDFramework framework : getAllFrameworks()) {
      // The check is framework.getClass().isAssignableFrom(clazz), i.e. the framework's class is
      // clazz or a supertype of it; the first such framework in extension order is returned.
      if (framework.getClass().isAssignableFrom(clazz)) {
        @SuppressWarnings("unchecked")
        final F result = (F)framework;
        return result;
      }
    }
    return null;
  }

  /**
   * Checks that decorator is a step definition.
   * Looks for framework which definition deocrator could be.
   *
   * @param possibleStepDefinition decorator to check
   * @param ensureRegexpCouldBeUsed is check for regexp required
   * @return true if {@code possibleStepDefinition} is decorator of step definition for particular framework.
   */
  public boolean isStepDefinition(@NotNull final PyDecorator possibleStepDefinition, final boolean ensureRegexpCouldBeUsed) {
    for (final PyBDDFramework framework : getAllFrameworks()) {
      // Returns on the first framework that accepts the decorator; the order of extensions does
      // not affect the result.
      if (framework.isStepDefinition(possibleStepDefinition, ensureRegexpCouldBeUsed)) {
        return true;
      }
    }
    return false;
  }

  /**
   * @return set of services with step defs defined
   */
  @NotNull
  public Collection<PyBDDFramework> whichFrameworksHaveStepDefinitions() {
    final Collection<PyBDDFramework> frameworkSet = new HashSet<PyBDDFramework>();

    for (PyBDDFramework framework : getAllFrameworks()) {
      // Searches the module together with modules that depend on it, so step definitions there
      // also count; this runs a search per framework and may be costly.
      if (!framework.findStepDefDecorators(myModule.getProject(), GlobalSearchScope.moduleWithDependentsScope(myModule)).isEmpty()) {
        frameworkSet.add(framework); // Framework with step def, let's adds it to collection
      }
    }

    return frameworkSet;

  }

  /**
   * Get step definition by definition method
   *
   * @param decorator decorator to get definition from
   * @return step definition or null if not found
   */
  @Nullable
  public PyStepDefinition getDefinitionByDecorator(@NotNull final PyDecorator decorator) {
    for (final PyBDDFramework framework : myFrameworks) {
      // Regexp usability is not required here, so decorators with patterns that cannot be parsed
      // still yield a definition. The first framework in extension order that accepts the
      // decorator wins.
      if (framework.isStepDefinition(decorator, false)) {
        return framework.createStepDefinition(decorator); // First step def service which support it will do
      }
    }
    return null;
  }
}
