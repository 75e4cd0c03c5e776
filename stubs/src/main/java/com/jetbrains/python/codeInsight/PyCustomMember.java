// Stand-in for the host Python plug-in's PyCustomMember: a member a plug-in adds to a module or class, resolving
// to a given element.
package com.jetbrains.python.codeInsight;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.types.PyType;

public class PyCustomMember {
  private final String myName;
  private final PsiElement myTarget;

  public PyCustomMember(String name, PsiElement target) {
    myName = name;
    myTarget = target;
  }

  /** A member of the type named (the stand-in resolves no type names). */
  public PyCustomMember(String name, String typeName, boolean resolveToInstance) {
    this(name, (PsiElement)null);
  }

  /** A member whose type the callback gives for the element it is used on. */
  public PyCustomMember(String name, String typeName, java.util.function.Function<PsiElement, PyType> typeCallback) {
    this(name, (PsiElement)null);
  }

  public PyCustomMember resolvesToClass(String classQName) {
    return this;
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
