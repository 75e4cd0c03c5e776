package com.jetbrains.python.gherkin;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.PyFile;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.cucumber.psi.GherkinFile;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;

/**
 * A Python BDD framework (behave, lettuce): how its step definitions are found, made and written.
 */
public interface PyBDDFramework {
  /**
   * @return the framework's package name, which is also the name users choose it by
   */
  @NotNull
  String getFrameworkName();

  /**
   * True if the decorator defines a step of this framework. With ensureRegexpCouldBeUsed set, a
   * regexp must also be usable for it.
   */
  boolean isStepDefinition(@NotNull PyDecorator possibleStepDefinition, boolean ensureRegexpCouldBeUsed);

  /**
   * All decorators in the scope that define steps of this framework.
   */
  @NotNull
  Collection<PyDecorator> findStepDefDecorators(@NotNull Project project, @NotNull GlobalSearchScope scope);

  /**
   * Wraps a decorator that isStepDefinition accepts into a step definition.
   */
  @NotNull
  PyStepDefinition createStepDefinition(@NotNull PyDecorator decorator);

  /**
   * @return true if the file holds step definitions of this framework
   */
  boolean isFrameworkStepDefinition(@NotNull PyFile file);

  /**
   * @return true if the file could hold step definitions of this framework (it imports the framework)
   */
  boolean isFileMayBeStepDefinition(@NotNull PyFile file);

  /**
   * @return true if another framework is recommended for the anchor's module
   */
  boolean isExplicitlyNotRecommended(@NotNull PsiElement anchor);

  /**
   * Prepares a new step definition file (adds the imports the generated steps need).
   */
  void initStepDefinitionFile(@NotNull PsiFile file);

  /**
   * Adds a step definition for the step to the file.
   */
  void createStepDefinition(@NotNull GherkinStep step, @NotNull PsiFile file);

  /**
   * The folder where new step definition files for the feature go. An implementation may create
   * it; behave makes a "steps" folder.
   */
  @NotNull
  PsiDirectory getDefaultStepDefinitionFolder(@NotNull GherkinFile file);

  /**
   * @return parameters (name, type) every generated step definition takes
   */
  @NotNull
  List<Pair<String, String>> getStepDefinitionRequiredParams();
}
