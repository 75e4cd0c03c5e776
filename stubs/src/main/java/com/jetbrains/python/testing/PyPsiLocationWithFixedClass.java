// Stand-in for the host Python plug-in's PyPsiLocationWithFixedClass: a test location bound to the class it runs in.
package com.jetbrains.python.testing;

import com.intellij.execution.Location;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.PyClass;

public abstract class PyPsiLocationWithFixedClass extends Location<PsiElement> {
  public abstract PyClass getFixedClass();
}
