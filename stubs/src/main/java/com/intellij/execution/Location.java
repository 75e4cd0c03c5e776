// Stand-in for the IDE host's Location: a place in the code a run configuration is made from.
package com.intellij.execution;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public abstract class Location<E extends PsiElement> {
  public abstract E getPsiElement();

  public abstract Project getProject();

  public com.intellij.openapi.module.Module getModule() {
    return com.intellij.openapi.module.ModuleUtilCore.findModuleForPsiElement(getPsiElement());
  }
}
