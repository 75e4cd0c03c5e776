// Stand-in for the IDE host's RenameUtil: renames a usage through its reference.
package com.intellij.refactoring.rename;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.IncorrectOperationException;

public final class RenameUtil {
  private RenameUtil() {
  }

  public static void rename(UsageInfo usage, String newName) throws IncorrectOperationException {
    PsiElement element = usage.getElement();
    PsiReference reference = element == null ? null : element.getReference();
    if (reference != null) reference.handleElementRename(newName);
  }
}
