// Stand-in for the IDE host's BaseRefactoringProcessor: only what this plug-in calls or overrides. No usage preview
// here: run() finds the usages and performs the refactoring at once.
package com.intellij.refactoring;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;

public abstract class BaseRefactoringProcessor {
  protected final Project myProject;

  protected BaseRefactoringProcessor(Project project) {
    myProject = project;
  }

  /**
   * Ignored here; the platform shows usages for preview when true.
   */
  public void setPreviewUsages(boolean previewUsages) {
  }

  protected abstract UsageViewDescriptor createUsageViewDescriptor(UsageInfo[] usages);

  protected abstract UsageInfo[] findUsages();

  protected void refreshElements(PsiElement[] elements) {
  }

  protected abstract void performRefactoring(UsageInfo[] usages);

  protected abstract String getCommandName();

  public void run() {
    doRun();
  }

  protected void doRun() {
    performRefactoring(findUsages());
  }
}
