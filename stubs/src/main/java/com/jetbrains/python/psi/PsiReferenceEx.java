// Stand-in for the IDE host's PsiReferenceEx: only what this plug-in calls (the host Python plug-in's).
package com.jetbrains.python.psi;

public interface PsiReferenceEx extends com.intellij.psi.PsiReference {
  com.intellij.lang.annotation.HighlightSeverity getUnresolvedHighlightSeverity(com.jetbrains.python.psi.types.TypeEvalContext context);

  String getUnresolvedDescription();
}
