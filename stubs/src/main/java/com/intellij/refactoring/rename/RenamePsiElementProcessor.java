// Stand-in for the IDE host's RenamePsiElementProcessor (extension point com.intellij.renamePsiElementProcessor): only
// what this plug-in calls or overrides.
package com.intellij.refactoring.rename;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

import java.util.Map;

public abstract class RenamePsiElementProcessor {
  public static final ExtensionPointName<RenamePsiElementProcessor> EP_NAME = ExtensionPointName.create("com.intellij.renamePsiElementProcessor");

  public abstract boolean canProcessElement(PsiElement element);

  /** Adds to allRenames the other elements renamed with this one, and their new names. */
  public void prepareRenaming(PsiElement element, String newName, Map<PsiElement, String> allRenames) {
  }

  public void renameElement(PsiElement element, String newName, com.intellij.usageView.UsageInfo[] usages,
                            com.intellij.refactoring.listeners.RefactoringElementListener listener)
    throws com.intellij.util.IncorrectOperationException {
  }

  public boolean forcesShowPreview() {
    return false;
  }

  public boolean isToSearchInComments(PsiElement element) {
    return false;
  }

  public void setToSearchInComments(PsiElement element, boolean enabled) {
  }

  public boolean isToSearchForTextOccurrences(PsiElement element) {
    return false;
  }

  public void setToSearchForTextOccurrences(PsiElement element, boolean enabled) {
  }
}
