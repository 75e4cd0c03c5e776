// Stand-in for the cucumber plug-in's CucumberJvmExtensionPoint: a language's step definitions for Gherkin steps
// (extension point org.jetbrains.plugins.cucumber.steps.cucumberJvmExtensionPoint).
package org.jetbrains.plugins.cucumber;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.plugins.cucumber.psi.GherkinFile;
import org.jetbrains.plugins.cucumber.steps.AbstractStepDefinition;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface CucumberJvmExtensionPoint {
  ExtensionPointName<CucumberJvmExtensionPoint> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.cucumber.steps.cucumberJvmExtensionPoint");

  boolean isStepLikeFile(PsiElement child, PsiElement parent);

  boolean isWritableStepLikeFile(PsiElement child, PsiElement parent);

  BDDFrameworkType getStepFileType();

  StepDefinitionCreator getStepDefinitionCreator();

  Collection<String> getGlues(GherkinFile file, Set<String> gluesFromOtherFiles);

  List<AbstractStepDefinition> loadStepsFor(PsiFile featureFile, Module module);

  Collection<? extends PsiFile> getStepDefinitionContainers(GherkinFile file);
}
