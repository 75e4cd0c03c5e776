// Stand-in for the host Python plug-in's BaseReference: only what this plug-in calls.
package com.jetbrains.python;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;

public abstract class BaseReference extends PsiReferenceBase<PsiElement> {
  public BaseReference(PsiElement element) {
    super(element);
  }
}
