// Stand-in for the IDE host's MoveRenameUsageInfo: a usage through a reference, which a rename updates.
package com.intellij.refactoring.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.usageView.UsageInfo;

public class MoveRenameUsageInfo extends UsageInfo {
  private final PsiReference myReference;
  private final PsiElement myReferencedElement;

  /**
   * Ignores the offsets and nonCodeUsage, which the host keeps for the usage.
   */
  public MoveRenameUsageInfo(PsiElement element, PsiReference reference, int startOffset, int endOffset,
                             PsiElement referencedElement, boolean nonCodeUsage) {
    super(element);
    myReference = reference;
    myReferencedElement = referencedElement;
  }

  public PsiReference getReference() {
    return myReference;
  }

  public PsiElement getReferencedElement() {
    return myReferencedElement;
  }
}
