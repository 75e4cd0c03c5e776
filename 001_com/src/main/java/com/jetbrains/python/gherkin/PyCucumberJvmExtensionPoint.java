/*
 * Connects a Python BDD framework to Cucumber support. It finds step-definition decorators in the
 * decorator stub index and keeps only those in files that import the framework's Python package.
 * Each decorator it keeps is wrapped as a PyStepDefinition. Loading steps, listing container files
 * and both step-like-file checks all go through findStepDefDecorators and
 * isFileMayBeStepDefinition. A preferred framework stored through PyGherkinApi decides whether
 * this extension supplies steps at all, and participateInStepDefinitionCreation sets that
 * preference when exactly one framework has step definitions. Subclasses supply the decorator name
 * for new steps and may replace the default matcher.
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
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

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
 * Base class for jvm cucumber steps definitions extension point
 *
 */
public abstract class PyCucumberJvmExtensionPoint extends AbstractCucumberExtension implements PyBDDFramework,
                                                                                               OptionalStepDefinitionExtensionPoint {
  /**
   * Supplies two things: the setuptools name, used as the framework name, and the Python package
   * name a file must import to hold step definitions.
   */
  @NotNull
  private final PyBDDPackageInfo myPackageInfo;
  /**
   * Decorator names that are looked up in the stub index and compared in isStepDefinition. The
   * constructor fills it from a HashSet, so its order follows that set, not the caller's order.
   */
  @NotNull
  private final List<String> myStepDecoratorNames = new ArrayList<String>();
  /**
   * Passed to the creation tools for every new step definition and returned by
   * getStepDefinitionRequiredParams.
   */
  private final Pair<String, String> @NotNull [] myStepDefinitionParams;

  protected PyCucumberJvmExtensionPoint(@NotNull final PyBDDPackageInfo packageInfo, @NotNull final Iterable<String> stepDecoratorNames,
                                        final Pair<String, String> @NotNull ... stepDefinitionParams) {
    myPackageInfo = packageInfo;
    // Going through a set drops duplicate names; otherwise findStepDefDecorators would query the
    // same name twice and return each decorator twice.
    myStepDecoratorNames.addAll(Sets.newHashSet(stepDecoratorNames));
    // Cloning keeps later writes to the caller's varargs array from changing the stored
    // parameters.
    myStepDefinitionParams = stepDefinitionParams.clone();
  }

  @Override
  public final boolean isStepLikeFile(@NotNull final PsiElement child, @NotNull final PsiElement parent) {
    final PyFile file = PyUtil.as(child, PyFile.class);
    if (file == null) {
      return false;
    }
    final TypeEvalContext context = TypeEvalContext.deepCodeInsight(child.getProject());
    // Stricter than isWritableStepLikeFile: the file must both import the package and contain at
    // least one matching decorator.
    return isFrameworkStepDefinition(file, context);
  }

  @Override
  public final boolean isWritableStepLikeFile(@NotNull final PsiElement child, @NotNull final PsiElement parent) {
    final PyFile file = PyUtil.as(child, PyFile.class);
    if (file == null) {
      return false;
    }
    final TypeEvalContext context = TypeEvalContext.deepCodeInsight(child.getProject());
    // Checks imports only, so a file that imports the package but has no steps yet can still
    // receive new step definitions.
    return isFileMayBeStepDefinition(file, context);
  }

  @Override
  public boolean isFrameworkStepDefinition(@NotNull final PyFile file, @NotNull final TypeEvalContext evalContext) {
    // The file scope limits the index lookup to this single file.
    return !findStepDefDecorators(file.getProject(), GlobalSearchScope.fileScope(file), evalContext).isEmpty();
  }

  @Override
  @NotNull
  public final StepDefinitionCreator getStepDefinitionCreator() {
    return new PyBDDStepDefinitionCreator(this);
  }

  @Override
  public final List<AbstractStepDefinition> loadStepsFor(@Nullable final PsiFile featureFile, @NotNull final Module module) {
    // When another framework is stored as preferred, this one returns nothing, so two frameworks
    // do not both offer steps for the same module.
    if (isExplicitlyNotRecommended(module)) {
      return Collections.emptyList();
    }

    final TypeEvalContext context = TypeEvalContext.deepCodeInsight(module.getProject());
    // Without a feature file there is nothing to attach a cache to, so the steps are computed
    // again on every call.
    if (featureFile == null) {
      return loadStepsForInternal(module, this, context);
    }
    // The result is cached on the feature file with this extension point as the parameter, so each
    // framework keeps its own cached list for the same file.
    return PyUtil.getParameterizedCachedValue(featureFile, this, pyCucumberJvmExtensionPoint -> loadStepsForInternal(module, pyCucumberJvmExtensionPoint, context));
  }

  @NotNull
  private static List<AbstractStepDefinition> loadStepsForInternal(@NotNull final Module module,
                                                                   @NotNull final PyCucumberJvmExtensionPoint point,
                                                                   @NotNull final TypeEvalContext context) {
    final List<AbstractStepDefinition> result = new ArrayList<AbstractStepDefinition>();
    // The scope joins the module with its dependencies and libraries and the modules that depend
    // on it, so step definitions from any of these are found.
    final GlobalSearchScope scope =
      GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module).uniteWith(GlobalSearchScope.moduleWithDependentsScope(module));


    for (final PyDecorator decorator : point.findStepDefDecorators(module.getProject(), scope, context)) {
      // Goes through the overridable createStepDefinition, so a subclass's override also shapes
      // loaded steps.
      result.add(point.createStepDefinition(decorator, context));
    }
    return result;
  }

  @Override
  @NotNull
  public PyStepDefinition createStepDefinition(@NotNull final PyDecorator decorator, @NotNull final TypeEvalContext context) {
    return new PyStepDefinition(decorator, context);
  }

  @Override
  public final Collection<? extends PsiFile> getStepDefinitionContainers(@NotNull final GherkinFile file) {
    // A file outside any module yields no containers.
    final Module module = ModuleUtilCore.findModuleForPsiElement(file);
    if (module == null) {
      return Collections.emptyList();
    }

    final TypeEvalContext context = TypeEvalContext.deepCodeInsight(module.getProject());
    // A set, so a file holding several step decorators is listed once.
    final Collection<PsiFile> result = new HashSet<PsiFile>();
    // This scope is narrower than the one for loading steps: the module and its dependents only,
    // without libraries.
    for (final PyDecorator decorator : findStepDefDecorators(file.getProject(), GlobalSearchScope.moduleWithDependentsScope(module), context)) {
      result.add(decorator.getContainingFile());
    }

    return result;
  }

  @Override
  @NotNull
  public String getFrameworkName() {
    // The setuptools name also labels the step file type in getStepFileType.
    final String setupToolsName = myPackageInfo.getSetupToolsName();
    return setupToolsName;
  }

  /**
   * Check if decorator is {@code @Given}, {@code @Then} or {@code @When}
   */
  @Override
  public boolean isStepDefinition(@NotNull final PyDecorator possibleStepDefinition, final boolean ensureRegexpCouldBeUsed,
                                  @NotNull final TypeEvalContext context) {
    final PyFile file = PyUtil.as(possibleStepDefinition.getContainingFile(), PyFile.class);
    // The import check runs first, so a decorator whose name matches is still rejected if its file
    // does not import the package.
    if (file == null || !isFileMayBeStepDefinition(file, context)) {
      return false;
    }
    final QualifiedName qualifiedName = possibleStepDefinition.getQualifiedName();
    // Compares the whole dotted name as written at the decorator, so a name in the list matches
    // only that exact spelling.
    return qualifiedName != null && myStepDecoratorNames.contains(qualifiedName.toString());
  }

  @Override
  @NotNull
  public Collection<PyDecorator> findStepDefDecorators(@NotNull final Project project, @NotNull final GlobalSearchScope scope,
                                                       @NotNull final TypeEvalContext context) {
    final Collection<PyDecorator> result = new ArrayList<PyDecorator>();
    for (final String decoratorName : myStepDecoratorNames) {
      // The stub index is keyed by decorator name, so each configured name is looked up on its
      // own.
      final Collection<PyDecorator> decoratorsFromIndex = StubIndex.getElements(PyDecoratorStubIndex.KEY, decoratorName, project, scope,
                                                                                PyDecorator.class);
      for (final PyDecorator decorator : decoratorsFromIndex) {
        final PyFile fileWithDecorator = PyUtil.as(decorator.getContainingFile(), PyFile.class);
        // The import check runs once per decorator, so a file with many matching decorators is
        // checked many times.
        if (fileWithDecorator != null && isFileMayBeStepDefinition(fileWithDecorator, context)) {
          result.add(decorator);
        }
      }
    }

    return result;
  }

  @Override
  public boolean isFileMayBeStepDefinition(@NotNull final PyFile file, @NotNull TypeEvalContext context) {
    return isFileContainsAppropriateImports(file, context);
  }

  @Override
  @NotNull
  public BDDFrameworkType getStepFileType() {
    // Pairs the Python file type with the framework name, so step files are told apart per
    // framework.
    return new BDDFrameworkType(PythonFileType.INSTANCE, getFrameworkName());
  }

  @Override
  public boolean participateInStepDefinitionCreation(@NotNull final PsiElement anchor) {
    final Module module = ModuleUtilCore.findModuleForPsiElement(anchor);
    if (module == null) {
      return false;
    }
    final PyGherkinApi api = new PyGherkinApi(module);
    //Let's call api to check preferred framework, if undefined, let's set it
    if (api.getPreferedFramework() == null) {
      final TypeEvalContext context = TypeEvalContext.deepCodeInsight(anchor.getProject());
      tryToSetPreferedFramework(api, context);
    }
    // After any attempt to set a preference, this framework takes part unless a different one is
    // preferred. If the preference is still unset, because zero or several frameworks have steps,
    // every framework takes part.
    return !isExplicitlyNotRecommended(module);
  }

  @Override
  public boolean isExplicitlyNotRecommended(@NotNull final Module module) {
    final PyBDDFramework recommendedFramework = new PyGherkinApi(module).getPreferedFramework();
    // A null preference excludes no framework; otherwise only the framework equal to the stored
    // one is allowed.
    return (recommendedFramework != null && !this.equals(recommendedFramework));
  }

  /**
   * check file imports must-have module
   */
  private boolean isFileContainsAppropriateImports(@NotNull final PyFile pyFile, @NotNull final TypeEvalContext context) {
    // Built from the package name's components so it can be compared with import sources as a
    // QualifiedName.
    final QualifiedName packageQName = QualifiedName.fromComponents(myPackageInfo.getPythonPackageName());

    // check 'from'
    for (final PyFromImportStatement importStatement : pyFile.getFromImports()) {
      // A matching "from package import ..." statement is enough on its own and needs no AST
      // access.
      if (packageQName.equals(importStatement.getImportSourceQName())) {
        return true;
      }
    }

    // check 'import'
    if(!context.maySwitchToAST(pyFile)) {
      return false;
    }
    for (final PyImportElement importElement : pyFile.getImportTargets()) {
      if (packageQName.equals(importElement.getImportedQName())) {
        final PyReferenceExpression referenceExpression = importElement.getImportReferenceExpression();
        // Both the name and the reference must match: an import of the package that does not
        // resolve is not counted.
        if ((referenceExpression != null) && referenceExpression.getReference().resolve() != null) {
          // One more check
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Gets decorator fully qualified name (like {@code Given} or {@code when}. Depending on defintion) and defines its qualified name.
   * then calls addStepDefinition
   *
   * @param step  step to create step definition for
   * @param file  file where steps should be defined
   */
  @Override
  public void createStepDefinition(@NotNull GherkinStep step, @NotNull PsiFile file) {
    // The decorator name comes from the subclass, the matcher from getBDDMatcherByFile (regex by
    // default) and the parameters from the constructor.
    PyBDDCreationTools.addStepDefinition(file, getDecoratorName(step), step, getBDDMatcherByFile(file), myStepDefinitionParams);
  }

  /**
   * Gets matcher by file. All extension points should override or cofigure this method.
   *
   * @param file file to get matcher by
   * @return matcher if proper  {@link PyBDDMatcher} or null if no matcher exists
   */
  @Nullable
  protected PyBDDMatcher getBDDMatcherByFile(@NotNull final PsiFile file) {
    // By default the regex matcher is used for every file; subclasses may choose per file or
    // return null.
    return PyBDDMatcher.RE;
  }

  @Override
  @NotNull
  public List<Pair<String, String>> getStepDefinitionRequiredParams() {
    // Arrays.asList returns a fixed-size list view backed by the stored array.
    return Arrays.asList(myStepDefinitionParams);
  }

  /**
   * Get decorator name to be used. Whether it would be "Given", whether "when" depends on step inner text.
   *
   * @param step step to create definition for
   * @return decorator name
   */
  @NotNull
  protected abstract String getDecoratorName(@NotNull GherkinStep step);

  private static void tryToSetPreferedFramework(@NotNull final PyGherkinApi api, @NotNull final TypeEvalContext context) {
    // If we have only single framework with step definitions we must suppose that user use ot
    final Collection<PyBDDFramework> frameworksWithStepDefinitions = api.whichFrameworksHaveStepDefinitions(context);
    // Example: if only one framework has step definitions, it becomes preferred and
    // isExplicitlyNotRecommended then excludes the others. With zero or two or more, nothing is
    // stored.
    if (frameworksWithStepDefinitions.size() == 1) {
      api.setPreferedFramework(frameworksWithStepDefinitions.iterator().next());
    }
  }
}
