// Stand-in for the host Python plug-in's PyUnionType: one of several types.
package com.jetbrains.python.psi.types;

import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.jetbrains.python.psi.AccessDirection;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.RatedResolveResult;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the distinct member types of a union in insertion order; member lookups and completion
 * merge the answers of every member.
 */
public class PyUnionType implements PyType {
  private final Set<PyType> myMembers;

  private PyUnionType(Set<PyType> members) {
    myMembers = members;
  }

  /** The union of the two (a null one stands for nothing); a single member is itself. */
  public static PyType union(PyType type1, PyType type2) {
    Set<PyType> members = new LinkedHashSet<>();
    // This stub skips a null argument, while the plug-in keeps it as an unknown member that makes
    // the union weak.
    for (PyType type : new PyType[]{type1, type2}) {
      if (type instanceof PyUnionType) members.addAll(((PyUnionType)type).myMembers);
      else if (type != null) members.add(type);
    }
    if (members.isEmpty()) return null;
    return members.size() == 1 ? members.iterator().next() : new PyUnionType(members);
  }

  public Set<PyType> getMembers() {
    return myMembers;
  }

  @Override
  public List<? extends RatedResolveResult> resolveMember(String name, PyExpression location, AccessDirection direction,
                                                          PyResolveContext resolveContext) {
    List<RatedResolveResult> result = new ArrayList<>();
    for (PyType member : myMembers) result.addAll(member.resolveMember(name, location, direction, resolveContext));
    return result;
  }

  @Override
  public Object[] getCompletionVariants(String completionPrefix, PsiElement location, ProcessingContext context) {
    List<Object> result = new ArrayList<>();
    for (PyType member : myMembers) result.addAll(List.of(member.getCompletionVariants(completionPrefix, location, context)));
    return result.toArray();
  }

  @Override
  public String getName() {
    List<String> names = new ArrayList<>();
    for (PyType member : myMembers) names.add(member.getName());
    return String.join(" | ", names);
  }

  @Override public boolean isBuiltin() { return false; }

  @Override public void assertValid(String message) { }

  public static PyType union(java.util.Collection<PyType> types) {
    PyType result = null;
    for (PyType type : types) result = union(result, type);
    return result;
  }

  /** The stand-in has no weak types: the type itself. */
  public static PyType createWeakType(PyType type) {
    return type;
  }

  /** The union without its None member. */
  public PyType excludeNull(TypeEvalContext context) {
    PyType result = null;
    for (PyType member : myMembers) {
      if (!"None".equals(member.getName())) result = union(result, member);
    }
    return result;
  }
}
