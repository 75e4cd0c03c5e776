// Stand-in for the host Python plug-in's PyClassTypeImpl: the type of a class (or of its instances); members are
// the methods of the class body.
package com.jetbrains.python.psi.types;

import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.jetbrains.python.psi.AccessDirection;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.impl.ResolveResultList;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.RatedResolveResult;

import java.util.List;

public class PyClassTypeImpl extends com.intellij.openapi.util.UserDataHolderBase implements PyClassType {
  /** Completion-context key: method variants are offered without call parentheses. */
  public static final com.intellij.openapi.util.Key<Boolean> CTX_SUPPRESS_PARENTHESES = com.intellij.openapi.util.Key.create("Completion.SuppressParentheses");

  protected final PyClass myClass;
  protected final boolean myIsDefinition;

  public PyClassTypeImpl(PyClass source, boolean isDefinition) {
    myClass = source;
    myIsDefinition = isDefinition;
  }

  /** The type of the class with the qualified name (or of its instances), null when there is no such class. */
  public static PyClassTypeImpl createTypeByQName(com.intellij.psi.PsiElement anchor, String classQualifiedName, boolean isDefinition) {
    PyClass pyClass = com.jetbrains.python.psi.stubs.PyClassNameIndex.findClass(classQualifiedName, anchor.getProject());
    return pyClass == null ? null : new PyClassTypeImpl(pyClass, isDefinition);
  }

  @Override
  public PyClassType toInstance() {
    return myIsDefinition ? new PyClassTypeImpl(myClass, false) : this;
  }

  @Override
  public PyClass getPyClass() {
    return myClass;
  }

  @Override
  public String getClassQName() {
    return myClass.getQualifiedName();
  }

  @Override
  public boolean isDefinition() {
    return myIsDefinition;
  }

  @Override
  public List<? extends RatedResolveResult> resolveMember(String name, PyExpression location, AccessDirection direction,
                                                          PyResolveContext resolveContext) {
    return resolveMember(name, location, direction, resolveContext, true);
  }

  public List<? extends RatedResolveResult> resolveMember(String name, PyExpression location, AccessDirection direction,
                                                          PyResolveContext resolveContext, boolean inherited) {
    ResolveResultList result = new ResolveResultList();
    for (PyFunction method : myClass.getMethods()) {
      if (name.equals(method.getName())) result.poke(method, RatedResolveResult.RATE_NORMAL);
    }
    return result;
  }

  @Override
  public Object[] getCompletionVariants(String completionPrefix, PsiElement location, ProcessingContext context) {
    return new Object[0];
  }

  @Override
  public String getName() {
    return myClass.getName();
  }

  @Override
  public boolean isBuiltin() {
    return false;
  }

  @Override
  public void assertValid(String message) {
  }

  /** The type itself, with the user data put on it. */
  public <T> PyClassTypeImpl withUserData(com.intellij.openapi.util.Key<T> key, T value) {
    putUserData(key, value);
    return this;
  }
}
