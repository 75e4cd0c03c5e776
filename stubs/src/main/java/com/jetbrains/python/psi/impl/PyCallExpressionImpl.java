// Stand-in for the host Python plug-in's PyCallExpressionImpl: a callee and its argument list.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.psi.PyCallExpression;
import com.intellij.openapi.util.Ref;
import com.jetbrains.python.psi.PyCallable;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.types.PyClassTypeImpl;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.PyTypeProvider;
import com.jetbrains.python.psi.types.TypeEvalContext;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyKeywordArgument;
import com.jetbrains.python.psi.resolve.PyResolveContext;

import java.util.ArrayList;
import java.util.List;

public class PyCallExpressionImpl extends PyElementImpl implements PyCallExpression {
  public PyCallExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public PyExpression getCallee() {
    return getFirstChild() instanceof PyExpression ? (PyExpression)getFirstChild() : null;
  }

  @Override
  public PyExpression[] getArguments() {
    List<PyExpression> result = new ArrayList<>();
    PsiElement list = findChildByType(PyElementTypes.ARGUMENT_LIST);
    if (list != null) {
      for (PsiElement child = list.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (child instanceof PyExpression) result.add((PyExpression)child);
      }
    }
    return result.toArray(PyExpression.EMPTY_ARRAY);
  }

  @Override
  public <T extends PsiElement> T getArgument(int index, Class<T> argClass) {
    PyExpression[] arguments = getArguments();
    return index < arguments.length && argClass.isInstance(arguments[index]) ? argClass.cast(arguments[index]) : null;
  }

  @Override
  public PyExpression getKeywordArgument(String keyword) {
    for (PyExpression argument : getArguments()) {
      if (argument instanceof PyKeywordArgument && keyword.equals(((PyKeywordArgument)argument).getKeyword())) {
        return ((PyKeywordArgument)argument).getValueExpression();
      }
    }
    return null;
  }

  /** The function the callee resolves to (a class's __init__, its own or the nearest ancestor's, for a class). */
  @Override
  public List<PyCallable> multiResolveCalleeFunction(PyResolveContext resolveContext) {
    // The resolve context passed in is not used in this stub, whereas the host plug-in resolves
    // the callee with it.
    List<PyCallable> result = new ArrayList<>();
    PsiElement callee = resolveCallee();
    if (callee instanceof PyClass) {
      List<PyClass> classes = new ArrayList<>(List.of((PyClass)callee));
      classes.addAll(((PyClass)callee).getAncestorClasses(null));
      for (PyClass pyClass : classes) {
        for (PyFunction method : pyClass.getMethods()) {
          if ("__init__".equals(method.getName())) result.add(method);
        }
        if (!result.isEmpty()) break;
      }
    }
    else if (callee instanceof PyCallable) {
      result.add((PyCallable)callee);
    }
    return result;
  }

  private PsiElement resolveCallee() {
    PyExpression callee = getCallee();
    return callee instanceof PyReferenceExpression ? callee.getReference().resolve() : null;
  }

  /**
   * The call type a registered provider gives for the function called (the callee resolved through its qualifier's
   * type), else an instance of the class called, or of the class the callee's type is the class object of.
   */
  @Override
  public PyType getType(TypeEvalContext context, TypeEvalContext.Key key) {
    PsiElement callee = resolveCallee();
    if (callee instanceof PyFunction) {
      for (PyTypeProvider provider : PyTypeProvider.EP_NAME.getExtensionList()) {
        Ref<PyType> type = provider.getCallType((PyFunction)callee, this, context);
        if (type != null) return type.get();
      }
    }
    if (callee instanceof PyClass) return new PyClassTypeImpl((PyClass)callee, false);
    // If the callee is a function that no provider gives a call type for, this stub finds no
    // return type, whereas the host plug-in infers one from the function's annotation or body.
    PyType calleeType = getCallee() == null ? null : context.getType(getCallee());
    return calleeType instanceof com.jetbrains.python.psi.types.PyClassType type && type.isDefinition() ? type.toInstance() : null;
  }
}
