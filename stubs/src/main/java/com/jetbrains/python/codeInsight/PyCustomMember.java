// Stand-in for the host Python plug-in's PyCustomMember: a member a plug-in adds to a module or class, resolving
// to a given element.
package com.jetbrains.python.codeInsight;

import com.intellij.psi.PsiElement;

public class PyCustomMember {
  private final String myName;
  private final PsiElement myTarget;

  public PyCustomMember(String name, PsiElement target) {
    myName = name;
    myTarget = target;
  }

  public String getName() {
    return myName;
  }

  public PsiElement resolve() {
    return myTarget;
  }

  public PsiElement resolve(PsiElement context, com.jetbrains.python.psi.resolve.PyResolveContext resolveContext) {
    return myTarget;
  }
}
