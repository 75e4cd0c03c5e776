// Stand-in for the IDE host's GotoActionBase: only what this plug-in calls.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.psi.PsiElement;

public abstract class GotoActionBase {
  /** The PSI element the action was invoked on, if any. */
  public static PsiElement getPsiContext(AnActionEvent e) {
    return e.getData(CommonDataKeys.PSI_ELEMENT);
  }
}
