/*
 * Finds, loads and creates Python step definitions for a Gherkin BDD framework, which is
 * identified by a package name and a set of step decorator names. A Python file can hold steps
 * only if it imports that package. Decorators are looked up by name in the decorator stub index
 * and kept only when their file passes that import check. Each one is then wrapped as a
 * PyStepDefinition, and the loaded lists are cached per feature file. Subclasses supply the
 * decorator name for newly generated steps and may swap the matcher, while the constructor's
 * parameter pairs go unchanged to the creation tools.
 */
package com.jetbrains.python.gherkin;

import com.google.common.collect.Sets;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.PythonFileType;
import com.jetbrains.python.gherkin.api.PyGherkinApi;
import com.jetbrains.python.gherkin.matchers.PyBDDMatcher;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFromImportStatement;
import com.jetbrains.python.psi.PyImportElement;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.stubs.PyDecoratorStubIndex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.BDDFrameworkType;
import org.jetbrains.plugins.cucumber.OptionalStepDefinitionExtensionPoint;
import org.jetbrains.plugins.cucumber.StepDefinitionCreator;
import org.jetbrains.plugins.cucumber.psi.GherkinFile;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;
import org.jetbrains.plugins.cucumber.steps.AbstractCucumberExtension;
import org.jetbrains.plugins.cucumber.steps.AbstractStepDefinition;

/**
 * Aggregates common cucumber functionality. E.g. how to search for steps, etc
 */
public abstract class PyCucumberJvmExtensionPoint extends AbstractCucumberExtension implements PyBDDFramework, OptionalStepDefinitionExtensionPoint {
  /**
   * Serves both as the reported framework name and as the qualified name that imports are compared
   * against.
   */
  @NotNull
  private final String myPackageName;
  /**
   * Deduplicated decorator names; each is one stub-index key, and a decorator's qualified name
   * must equal one of them as a string.
   */
  @NotNull
  private final List<String> myStepDecoratorNames = new ArrayList<>();
  @NotNull
  private final Pair<String, String>[] myStepDefinitionParams;

  /**
   * @param packageName             package which needed to be imported to clarify that this package is actually using
   *                                but not just happens to be imported
   * @param stepDecoratorNames      step definition decorators
   * @param stepDefinitionParams    params to generate {@link #createStepDefinition(GherkinStep, PsiFile)}
   */
  protected PyCucumberJvmExtensionPoint(@NotNull final String packageName,
                                        @NotNull final Iterable<String> stepDecoratorNames,
                                        @NotNull final Pair<String, String>... stepDefinitionParams) {
    myPackageName = packageName;
    // Going through a HashSet means a repeated name is queried only once, so findStepDefDecorators
    // won't report the same decorator twice; the list order follows the set's iteration, not the
    // caller's order.
    myStepDecoratorNames.addAll(Sets.newHashSet(stepDecoratorNames)); //Kill non-unique
    // Keeps its own copy of the array, so later writes to the caller's varargs array don't change
    // the generated parameters.
    myStepDefinitionParams = stepDefinitionParams.clone();
  }

  @Override
  public final boolean isStepLikeFile(@NotNull final PsiElement child, @NotNull final PsiElement parent) {
    // Anything that is not a Python file is rejected here.
    final PyFile file = PyUtil.as(child, PyFile.class);
    if (file == null) {
      return false;
    }
    // Unlike isWritableStepLikeFile, this requires at least one actual step decorator in the file,
    // not just the import.
    return isFrameworkStepDefinition(file);
  }

  @Override
  public final boolean isWritableStepLikeFile(@NotNull PsiElement child,
                                              @NotNull PsiElement parent) {
    final PyFile file = PyUtil.as(child, PyFile.class);
    if (file == null) {
      return false;
    }
    // The import alone is enough, so a file that imports the package but has no steps yet can
    // receive new ones.
    return isFileMayBeStepDefinition(file);
  }

  @Override
  public boolean isFrameworkStepDefinition(@NotNull PyFile file) {
    // Restricting the index lookup to this single file makes the check true only when the file
    // itself holds a matching decorator.
    return !findStepDefDecorators(file.getProject(), GlobalSearchScope.fileScope(file)).isEmpty();
  }

  @NotNull
  @Override
  public final StepDefinitionCreator getStepDefinitionCreator() {
    return new PyBDDStepDefinitionCreator(this);
  }

  @NotNull
  @Override
  public final Collection<String> getGlues(@NotNull GherkinFile file, Set<String> gluesFromOtherFiles) {
    return Collections.emptyList();
  }

  @Override
  public final List<AbstractStepDefinition> loadStepsFor(@Nullable PsiFile featureFile, @NotNull final Module module) {
    // With no feature file there is nothing to hang a cache on, so the steps are recomputed on
    // every call.
    if (featureFile == null) {
      return loadStepsForInternal(module, this);
    }

    // Cached per feature file, keyed by this extension point
    return PyUtil.getParameterizedCachedValue(featureFile, this, t -> loadStepsForInternal(module, t));
  }

  @NotNull
  private static List<AbstractStepDefinition> loadStepsForInternal(@NotNull final Module module,
                                                                   @NotNull final PyCucumberJvmExtensionPoint point) {
    final List<AbstractStepDefinition> result = new ArrayList<>();
    // Joins the module's dependencies and libraries with the modules that depend on it, so steps
    // are found in both directions.
    final GlobalSearchScope scope = GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module).
      uniteWith(GlobalSearchScope.moduleWithDependentsScope(module));

    final Collection<PyDecorator> decorators = point.findStepDefDecorators(module.getProject(), scope);
    for (final PyDecorator decorator : decorators) {
      // One step definition per decorator, in the order the index returned them.
      result.add(point.createStepDefinition(decorator));
    }
    return result;
  }

  @NotNull
  @Override
  public PyStepDefinition createStepDefinition(@NotNull PyDecorator decorator) {
    // A null string processor leaves the decorator's pattern text unchanged; subclasses can
    // override this to supply one.
    return new PyStepDefinition(decorator, null);
  }

  @Override
  public final Collection<? extends PsiFile> getStepDefinitionContainers(@NotNull GherkinFile file) {
    final Module module = ModuleUtilCore.findModuleForPsiElement(file);
    if (module == null) {
      return Collections.emptyList();
    }

    // A set, so a file with several step decorators is returned once.
    final Collection<PsiFile> result = new HashSet<>();
    // Narrower than the scope in loadStepsForInternal: libraries and dependencies are left out,
    // and only this module and its dependents are searched.
    final GlobalSearchScope moduleContentScope = GlobalSearchScope.moduleWithDependentsScope(module);
    for (PyDecorator decorator : findStepDefDecorators(file.getProject(), moduleContentScope)) {
      result.add(decorator.getContainingFile());
    }
    return result;
  }

  @NotNull
  @Override
  public String getFrameworkName() {
    return myPackageName;
  }

  @Override
  public boolean isStepDefinition(@NotNull PyDecorator possibleStepDefinition, boolean ensureRegexpCouldBeUsed) {
    final PyFile file = PyUtil.as(possibleStepDefinition.getContainingFile(), PyFile.class);
    // The file-level import check runs before the name check and rejects whole files.
    if (file == null || !isFileMayBeStepDefinition(file)) {
      return false;
    }
    final QualifiedName qualifiedName = possibleStepDefinition.getQualifiedName();
    return qualifiedName != null && myStepDecoratorNames.contains(qualifiedName.toString());
  }

  @NotNull
  @Override
  public Collection<PyDecorator> findStepDefDecorators(@NotNull Project project,
                                                       @NotNull final GlobalSearchScope scope) {
    final Collection<PyDecorator> result = new ArrayList<>();

    // One index query per decorator name; results for different names are appended one after
    // another.
    for (final String decoratorName : myStepDecoratorNames) {
      final Collection<PyDecorator> decoratorsFromIndex =
        StubIndex.getElements(PyDecoratorStubIndex.KEY, decoratorName, project, scope,
                              PyDecorator.class);

      for (PyDecorator decorator : decoratorsFromIndex) {
        // Check if file "could" be step-definition file
        final PyFile fileWithDecorator = PyUtil.as(decorator.getContainingFile(), PyFile.class);
        if (fileWithDecorator != null) {
          // The import check runs for every decorator, so a file with many decorators is checked
          // many times.
          if (isFileMayBeStepDefinition(fileWithDecorator)) {
            result.add(decorator);
          }
        }
      }
    }

    return result;
  }

  @Override
  public boolean isFileMayBeStepDefinition(@NotNull PyFile file) {
    return isFileContainsAppropriateImports(file);
  }

  @NotNull
  @Override
  public BDDFrameworkType getStepFileType() {
    // Python file type, tagged with the package name to tell frameworks apart.
    return new BDDFrameworkType(PythonFileType.INSTANCE, myPackageName);
  }

  @Override
  public boolean participateInStepDefinitionCreation(@NotNull PsiElement anchor) { //If this plugin must be used
    final PyGherkinApi pyGherkinApi = PyGherkinApi.getPyGherkinApi(anchor);
    // Try to detect framework automatically for cucumberjvm
    if (pyGherkinApi != null && pyGherkinApi.getPreferedFramework() == null) {
      // Runs only when no preference exists, so a choice the user already made is kept.
      tryToSetPreferedFramework(pyGherkinApi);
    }
    // Returns true unless some other framework is recommended, and also when the anchor has no
    // module.
    return !isExplicitlyNotRecommended(anchor);
  }

  @Override
  public boolean isExplicitlyNotRecommended(@NotNull PsiElement anchor) {
    final Module module = ModuleUtilCore.findModuleForPsiElement(anchor);
    if (module == null) {
      return false;
    }

    final PyBDDFramework recommendedFramework = new PyGherkinApi(module).getRecommendedFramework();
    // No recommendation at all, or a recommendation equal to this framework, lets this framework
    // take part.
    return recommendedFramework != null && !equals(recommendedFramework);
  }

  private boolean isFileContainsAppropriateImports(@NotNull PyFile pyFile) {
    final QualifiedName packageQName = QualifiedName.fromComponents(myPackageName);
    for (PyFromImportStatement impStatement : pyFile.getFromImports()) {
      // A from-import of the package is accepted at once, without resolving it.
      if (packageQName.equals(impStatement.getImportSourceQName())) {
        return true;
      }
    }
    // Reached only when no from-import matched; plain imports must also resolve before they count.
    for (PyImportElement impElement : pyFile.getImportTargets()) {
      if (packageQName.equals(impElement.getImportedQName())) {
        // Plain import counts only if its reference resolves
        PyReferenceExpression importRef = impElement.getImportReferenceExpression();
        if (importRef != null && importRef.getReference().resolve() != null) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public void createStepDefinition(@NotNull GherkinStep step, @NotNull PsiFile file) {
    // Combines the subclass's decorator name, the per-file matcher and the stored parameter pairs.
    PyBDDCreationTools.addStepDefinition(file, getDecoratorName(step), step, getBDDMatcherByFile(file), myStepDefinitionParams);
  }

  @NotNull
  protected PyBDDMatcher getBDDMatcherByFile(@NotNull final PsiFile file) {
    // Regular-expression matching by default; subclasses may choose a different matcher for a
    // given file.
    return PyBDDMatcher.RE;
  }

  @Override
  @NotNull
  public List<Pair<String, String>> getStepDefinitionRequiredParams() {
    // Arrays.asList returns a fixed-size list backed by the stored array, so add or remove throws
    // UnsupportedOperationException, while set writes through into the stored parameters.
    return Arrays.asList(myStepDefinitionParams);
  }

  /**
   * @return decorator name to mark function is step definition
   */
  @NotNull
  protected abstract String getDecoratorName(@NotNull GherkinStep step);

  /**
   * If no preferred framework is set, this method tries to choose the framework automatically. </br>
   * If exactly one framework has step definitions, it is chosen; a recommended framework takes precedence.
   *
   * @param api api to try to set prefered framework
   * @see #participateInStepDefinitionCreation(PsiElement)
   */
  private static void tryToSetPreferedFramework(@NotNull PyGherkinApi api) {
    // Example: with two frameworks that have steps and none recommended, nothing is set and the
    // preference stays empty.
    final Collection<PyBDDFramework> frameworksWithStepDefinitions = api.whichFrameworksHaveStepDefinitions();
    if (frameworksWithStepDefinitions.size() == 1) {
      api.setPreferedFramework(frameworksWithStepDefinitions.iterator().next());
    }

    // If recommended then we don't need to ask framework
    final PyBDDFramework recommended = api.getRecommendedFramework();
    // Checked after the single-framework case, so a recommendation overrides the framework chosen
    // above.
    if (recommended != null) {
      api.setPreferedFramework(recommended);
    }
  }

}
