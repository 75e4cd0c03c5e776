// Stand-in for the host Python plug-in's PyDecoratorImpl: "@" and the decorator expression (a name or a call).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyCallable;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.stubs.PyDecoratorStub;
import com.jetbrains.python.psi.impl.stubs.PyDecoratorCallElementType;

import java.util.ArrayList;
import java.util.List;

public class PyDecoratorImpl extends PyElementImpl implements PyDecorator, com.intellij.psi.StubBasedPsiElement<PyDecoratorStub> {
  public PyDecoratorImpl(ASTNode node) {
    super(node);
  }

  public PyExpression getExpression() {
    return findChildByClass(PyExpression.class);
  }

  @Override
  public PyExpression getCallee() {
    PyExpression expression = getExpression();
    return expression instanceof PyCallExpression ? ((PyCallExpression)expression).getCallee() : expression;
  }

  @Override
  public QualifiedName getQualifiedName() {
    PyExpression callee = getCallee();
    return callee instanceof PyQualifiedExpression ? ((PyQualifiedExpression)callee).asQualifiedName() : null;
  }

  @Override
  public String getName() {
    QualifiedName name = getQualifiedName();
    return name == null ? null : name.getLastComponent();
  }

  @Override
  public PyExpression[] getArguments() {
    PyExpression expression = getExpression();
    return expression instanceof PyCallExpression ? ((PyCallExpression)expression).getArguments() : PyExpression.EMPTY_ARRAY;
  }

  /** The argument list of "@name(arguments)": that of the decorator's call; none for "@name". */
  @Override
  public com.jetbrains.python.psi.PyArgumentList getArgumentList() {
    PyExpression expression = getExpression();
    return expression instanceof PyCallExpression ? ((PyCallExpression)expression).getArgumentList() : null;
  }

  @Override
  public <T extends PsiElement> T getArgument(int index, Class<T> argClass) {
    PyExpression expression = getExpression();
    return expression instanceof PyCallExpression ? ((PyCallExpression)expression).getArgument(index, argClass) : null;
  }

  @Override
  public PyExpression getKeywordArgument(String keyword) {
    PyExpression expression = getExpression();
    return expression instanceof PyCallExpression ? ((PyCallExpression)expression).getKeywordArgument(keyword) : null;
  }

  /** The function the decorator's name resolves to. */
  @Override
  public List<PyCallable> multiResolveCalleeFunction(PyResolveContext resolveContext) {
    // The resolve context is not used in this stub, whereas the host plug-in resolves the
    // decorator's callee with it.
    List<PyCallable> result = new ArrayList<>();
    PyExpression callee = getCallee();
    PsiElement resolved = callee instanceof PyQualifiedExpression && callee.getReference() != null ? callee.getReference().resolve() : null;
    if (resolved instanceof PyCallable) result.add((PyCallable)resolved);
    return result;
  }

  /** The decorated function. */
  @Override
  public com.jetbrains.python.psi.PyFunction getTarget() {
    return com.intellij.psi.util.PsiTreeUtil.getParentOfType(this, com.jetbrains.python.psi.PyFunction.class);
  }

  @Override
  public com.intellij.psi.stubs.IStubElementType getElementType() {
    return PyDecoratorCallElementType.INSTANCE;
  }

  /** A stub read from the tree: the name and the string literals among the arguments. */
  @Override
  public PyDecoratorStub getStub() {
    // This stub always builds a stub view from the tree, while the host plug-in's stub-based
    // element gives null once it is backed by the AST rather than by a stored stub.
    PyDecoratorImpl decorator = this;
    return new PyDecoratorStub() {
      @Override
      public PyDecorator getPsi() {
        return decorator;
      }

      @Override
      public QualifiedName getQualifiedName() {
        return decorator.getQualifiedName();
      }

      @Override
      public String getNamedArgumentLiteralText(String name) {
        return literal(decorator.getKeywordArgument(name));
      }

      @Override
      public String getPositionalArgumentLiteralText(int position) {
        int index = 0;
        for (PyExpression argument : decorator.getArguments()) {
          if (argument instanceof com.jetbrains.python.psi.PyKeywordArgument) continue;
          if (index++ == position) return literal(argument);
        }
        return null;
      }
    };
  }

  private static String literal(PyExpression expression) {
    return expression instanceof com.jetbrains.python.psi.PyStringLiteralExpression
           ? ((com.jetbrains.python.psi.PyStringLiteralExpression)expression).getStringValue() : null;
  }
}
