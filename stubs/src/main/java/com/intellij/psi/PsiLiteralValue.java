// Stand-in for the IDE host's PsiLiteralValue: only what this plug-in calls.
package com.intellij.psi;

public interface PsiLiteralValue extends PsiElement {
  Object getValue();
}
