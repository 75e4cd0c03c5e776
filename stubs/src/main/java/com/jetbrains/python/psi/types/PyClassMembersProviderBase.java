// Stand-in for the host Python plug-in's PyClassMembersProviderBase (extension point Pythonid.pyClassMembersProvider):
// members that plug-ins add to classes.
package com.jetbrains.python.psi.types;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.codeInsight.PyCustomMember;

import java.util.Collection;

public abstract class PyClassMembersProviderBase {
  public abstract Collection<PyCustomMember> getMembers(PyClassType clazz, PsiElement location, TypeEvalContext context);
}
