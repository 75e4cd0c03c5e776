/*
 * Adapts the shared Python Cucumber step-definition support to lettuce by passing the base class
 * the framework name, a decorator set holding only "step", and a name pair. New step-definition
 * files get the lettuce import line and are placed in the same directory as the feature file.
 */
package com.jetbrains.python.gherkin.lettuce;

import com.google.common.collect.Sets;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.jetbrains.python.gherkin.PyBDDCreationTools;
import com.jetbrains.python.gherkin.PyCucumberJvmExtensionPoint;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.cucumber.psi.GherkinFile;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;

public class PyLettuceJvmExtensionPoint extends PyCucumberJvmExtensionPoint {

  private static final String LETTUCE_STEP_DECORATOR = "step";

  public PyLettuceJvmExtensionPoint() {
    super("lettuce", Sets.newHashSet(LETTUCE_STEP_DECORATOR), Pair.create("step_instance", "lettuce.core.Step"));
  }

  @Override
  public void initStepDefinitionFile(@NotNull final PsiFile file) {
    PyBDDCreationTools.addImportToFile(file, "from lettuce import step, world");
  }

  @NotNull
  @Override
  public PsiDirectory getDefaultStepDefinitionFolder(@NotNull final GherkinFile file) {
    final PsiDirectory fileDirectory = file.getContainingDirectory();
    //noinspection ConstantConditions
    return fileDirectory;
  }

  @NotNull
  @Override
  protected String getDecoratorName(@NotNull GherkinStep step) {
    // Every step gets the same decorator, whatever its keyword.
    return LETTUCE_STEP_DECORATOR;
  }
}
