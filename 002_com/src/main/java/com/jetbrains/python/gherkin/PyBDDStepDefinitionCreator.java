/*
 * Creates step-definition files, and step definitions in them, for one BDD framework, leaving the
 * Python code to that framework. createStepDefinitionContainer creates a .py file and remembers it
 * per framework in a static map shared by all instances. createStepDefinition then accepts that
 * remembered file even if the framework would not otherwise treat it as a step-definition file,
 * and forgets it after writing one definition.
 */
package com.jetbrains.python.gherkin;

import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.hash.HashMap;
import com.jetbrains.python.psi.PyFile;

import java.util.Map;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.cucumber.StepDefinitionCreator;
import org.jetbrains.plugins.cucumber.psi.GherkinFeature;
import org.jetbrains.plugins.cucumber.psi.GherkinFile;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;

class PyBDDStepDefinitionCreator implements StepDefinitionCreator {

  /**
   * The name must be non-empty with no whitespace or '|': my_steps passes, my steps fails.
   */
  private static final Pattern VALID_FILE_NAME = Pattern.compile("^[^\\s|]+$");

  @NotNull private final PyBDDFramework myFramework;
  private static final Map<PyBDDFramework, PsiFile> lastCreatedFiles = new HashMap<>();

  PyBDDStepDefinitionCreator(@NotNull PyBDDFramework framework) {
    myFramework = framework;
  }

  @NotNull
  public PsiFile createStepDefinitionContainer(@NotNull final PsiDirectory dir, @NotNull final String name) {
    // Creating and initialising the file modifies PSI, so it runs in a write action.
    final PsiFile file = WriteAction.compute(() -> {
      final PsiFile createdFile = dir.createFile(String.format("%s.py", name));
      myFramework.initStepDefinitionFile(createdFile);
      lastCreatedFiles.put(myFramework, createdFile);
      return createdFile;
    });
    return file;
  }

  public boolean createStepDefinition(@NotNull final GherkinStep step, @NotNull final PsiFile file) {
    final boolean createdForThisFramework = file.equals(lastCreatedFiles.get(myFramework));
    if (file instanceof PyFile && (createdForThisFramework || myFramework.isFileMayBeStepDefinition((PyFile)file))) {
      myFramework.createStepDefinition(step, file);
      lastCreatedFiles.remove(myFramework);
      return true;
    }
    return false;
  }

  public boolean validateNewStepDefinitionFileName(@NotNull Project project, @NotNull String fileName) {
    return VALID_FILE_NAME.matcher(fileName).matches();
  }

  @NotNull
  public PsiDirectory getDefaultStepDefinitionFolder(@NotNull GherkinStep step) {
    final PsiFile file = step.getContainingFile();
    if (!(file instanceof GherkinFile)) {
      // Only Gherkin files are passed to the framework to pick a default folder.
      return file.getContainingDirectory();
    }
    return myFramework.getDefaultStepDefinitionFolder((GherkinFile)file);
  }

  @NotNull
  public String getStepDefinitionFilePath(@NotNull final PsiFile file) {
    return file.getVirtualFile().getPath();
  }

  @NotNull
  public String getDefaultStepFileName(@NotNull final GherkinStep step) {
    final GherkinFeature feature = PsiTreeUtil.getParentOfType(step, GherkinFeature.class);
    if (feature != null) {
      // The steps file is named after the feature file, so login.feature gives login; a step
      // outside any feature gets steps.
      return feature.getContainingFile().getVirtualFile().getNameWithoutExtension();
    }
    return "steps";
  }
}
