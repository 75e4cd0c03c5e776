// Stand-in for the IDE host's RefactoringFactory: makes refactorings.
package com.intellij.refactoring;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class RefactoringFactory {
  private final Project myProject;

  private RefactoringFactory(Project project) {
    myProject = project;
  }

  /**
   * Makes a new factory each call, while the host returns the project's service.
   */
  public static RefactoringFactory getInstance(Project project) {
    return new RefactoringFactory(project);
  }

  public RenameRefactoring createRename(PsiElement element, String newName) {
    return new RenameRefactoring(element, newName);
  }
}
