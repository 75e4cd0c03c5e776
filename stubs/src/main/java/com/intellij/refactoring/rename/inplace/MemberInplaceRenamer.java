// Stand-in for the IDE host's MemberInplaceRenamer: only what this plug-in calls.
package com.intellij.refactoring.rename.inplace;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;

public class MemberInplaceRenamer {
  public MemberInplaceRenamer(PsiNamedElement elementToRename, PsiElement substituted, Editor editor) {
  }

  /**
   * Always false in this stub, unlike the platform's in-place rename.
   */
  public boolean performInplaceRename() {
    return false;
  }
}
