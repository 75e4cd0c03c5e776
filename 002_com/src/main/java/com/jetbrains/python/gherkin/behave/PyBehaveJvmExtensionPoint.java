package com.jetbrains.python.gherkin.behave;

import com.google.common.collect.Sets;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.jetbrains.python.gherkin.PyBDDCreationTools;
import com.jetbrains.python.gherkin.PyCucumberJvmExtensionPoint;
import com.jetbrains.python.gherkin.PyStepDefinition;
import com.jetbrains.python.gherkin.matchers.PyBDDMatcher;
import com.jetbrains.python.psi.PyDecorator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.cucumber.psi.GherkinFile;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;

/**
 * behave: steps are defined by functions decorated with given, when, then or step; their patterns are read by the
 * matcher chosen with use_step_matcher (parse unless chosen otherwise).
 */
public class PyBehaveJvmExtensionPoint extends PyCucumberJvmExtensionPoint {
  private static final String STEPS_FOLDER = "steps";

  public PyBehaveJvmExtensionPoint() {
    // The arguments are the framework name, the decorators that mark steps, and the parameter
    // every generated step takes: context, of type behave.runner.Context.
    super("behave", Sets.newHashSet(PyBehaveStepDecorator.GIVEN.getDecoratorName(), PyBehaveStepDecorator.WHEN.getDecoratorName(),
                                    PyBehaveStepDecorator.THEN.getDecoratorName(), PyBehaveStepDecorator.STEP.getDecoratorName()),
          Pair.create("context", "behave.runner.Context"));
  }

  @NotNull
  @Override
  public PyStepDefinition createStepDefinition(@NotNull final PyDecorator decorator) {
    return new PyBehaveStepDefinition(decorator);
  }

  @Override
  public void initStepDefinitionFile(@NotNull final PsiFile file) {
    // All four decorators are imported, so generated steps of any keyword resolve.
    PyBDDCreationTools.addImportToFile(file, "from behave import given, when, then, step");
  }

  /**
   * behave reads step definitions from the "steps" folder beside the features, made here if it is missing.
   */
  @NotNull
  @Override
  public PsiDirectory getDefaultStepDefinitionFolder(@NotNull final GherkinFile file) {
    final PsiDirectory featureDirectory = file.getContainingDirectory();
    final PsiDirectory stepsDirectory = featureDirectory.findSubdirectory(STEPS_FOLDER);
    if (stepsDirectory != null) {
      return stepsDirectory;
    }
    // Creating the folder changes files, so it runs inside a write action.
    return WriteAction.compute(() -> featureDirectory.createSubdirectory(STEPS_FOLDER));
  }

  /**
   * given, when or then after the step's keyword; And, But and other keywords get the wildcard step.
   */
  @NotNull
  @Override
  protected String getDecoratorName(@NotNull final GherkinStep step) {
    // The keyword text is matched to a decorator name with case ignored, so "Given" finds given.
    final PyBehaveStepDecorator decorator = PyBehaveStepDecorator.getByName(step.getKeyword().getText());
    if (decorator == null) {
      return PyBehaveStepDecorator.STEP.getDecoratorName();
    }
    return decorator.getDecoratorName();
  }

  @NotNull
  @Override
  protected PyBDDMatcher getBDDMatcherByFile(@NotNull final PsiFile file) {
    // Without a use_step_matcher choice in the file, behave's default parse matcher applies.
    final PyBDDMatcher matcher = PyBehaveUtils.getRegexpMatcher(file);
    return matcher != null ? matcher : PyBDDMatcher.PARSE;
  }
}
