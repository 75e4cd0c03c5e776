// Stand-in for the host Python plug-in's PyCallExpression.
package com.jetbrains.python.psi;

import com.jetbrains.python.psi.resolve.PyResolveContext;

import java.util.List;

public interface PyCallExpression extends PyCallSiteExpression {
  PyExpression getCallee();

  PyExpression[] getArguments();

  <T extends com.intellij.psi.PsiElement> T getArgument(int index, Class<T> argClass);

  PyExpression getKeywordArgument(String keyword);

  List<PyCallable> multiResolveCalleeFunction(PyResolveContext resolveContext);

  default PyArgumentList getArgumentList() {
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PyArgumentList) return (PyArgumentList)child;
    }
    return null;
  }

  /** Whether the callee is written as one of the names (its last component compared). */
  default boolean isCalleeText(String... nameCandidates) {
    PyExpression callee = getCallee();
    if (!(callee instanceof PyQualifiedExpression)) return false;
    String name = ((PyQualifiedExpression)callee).getReferencedName();
    for (String candidate : nameCandidates) {
      if (candidate.equals(name)) return true;
    }
    return false;
  }

  /** Whether the callee is one of the functions or classes named (the stand-in compares the last name component). */
  default boolean isCallee(com.jetbrains.python.nameResolver.FQNamesProvider... providers) {
    for (com.jetbrains.python.nameResolver.FQNamesProvider provider : providers) {
      for (String name : provider.getNames()) {
        // A same-named function from any module also matches; the real method resolves the callee
        // to its qualified name.
        if (isCalleeText(name.substring(name.lastIndexOf('.') + 1))) return true;
      }
    }
    return false;
  }

  /** The argument at the position or with the keyword, if it is of the class. */
  default <T extends com.intellij.psi.PsiElement> T getArgument(int index, String keyword, Class<T> argClass) {
    PyExpression byKeyword = getKeywordArgument(keyword);
    if (byKeyword != null) return argClass.isInstance(byKeyword) ? argClass.cast(byKeyword) : null;
    return getArgument(index, argClass);
  }

  default <T extends com.intellij.psi.PsiElement> T getArgument(com.jetbrains.python.FunctionParameter parameter, Class<T> argClass) {
    PyArgumentList arguments = getArgumentList();
    PyExpression argument = arguments == null ? null : arguments.getValueExpressionForParam(parameter);
    return argClass.isInstance(argument) ? argClass.cast(argument) : null;
  }
}
