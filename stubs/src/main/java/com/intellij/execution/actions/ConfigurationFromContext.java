// Stand-in for the IDE host's ConfigurationFromContext: a configuration made from a place in the code.
package com.intellij.execution.actions;

import com.intellij.psi.PsiElement;

public abstract class ConfigurationFromContext {
  public abstract PsiElement getSourceElement();
}
