// Stand-in for the cucumber plug-in's StepDefinitionCreator: what the "create step definition" quick fix asks of a
// framework.
package org.jetbrains.plugins.cucumber;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;

public interface StepDefinitionCreator {
  PsiFile createStepDefinitionContainer(PsiDirectory dir, String name);

  boolean createStepDefinition(GherkinStep step, PsiFile file);

  boolean validateNewStepDefinitionFileName(Project project, String fileName);

  PsiDirectory getDefaultStepDefinitionFolder(GherkinStep step);

  String getStepDefinitionFilePath(PsiFile file);

  String getDefaultStepFileName(GherkinStep step);
}
