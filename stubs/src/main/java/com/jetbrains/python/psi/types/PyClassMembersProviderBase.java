// Stand-in for the host Python plug-in's PyClassMembersProviderBase (extension point Pythonid.pyClassMembersProvider):
// members that plug-ins add to classes.
package com.jetbrains.python.psi.types;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.codeInsight.PyCustomMember;

import java.util.Collection;

public abstract class PyClassMembersProviderBase {
  public abstract Collection<PyCustomMember> getMembers(PyClassType clazz, PsiElement location, TypeEvalContext context);

  /** What the member of the name among the members given for the type resolves to. */
  public PsiElement resolveMember(PyClassType type, String name, PsiElement location,
                                  com.jetbrains.python.psi.resolve.PyResolveContext resolveContext) {
    return resolveMemberByName(getMembers(type, location, resolveContext.getTypeEvalContext()), name, type.getPyClass(), resolveContext);
  }

  /** What the member of the name among the members resolves to, null when none has the name. */
  protected static PsiElement resolveMemberByName(Collection<PyCustomMember> members, String name,
                                                  com.jetbrains.python.psi.PyClass pyClass,
                                                  com.jetbrains.python.psi.resolve.PyResolveContext resolveContext) {
    for (PyCustomMember member : members) {
      if (name.equals(member.getName())) return member.resolve(pyClass, resolveContext);
    }
    return null;
  }
}
