// Stand-in for the host Python plug-in's PyNamedParameterImpl.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyNamedParameter;
import com.jetbrains.python.psi.PyParameter;
import com.jetbrains.python.psi.stubs.PyNamedParameterStub;

public class PyNamedParameterImpl extends PyBaseElementImpl<PyNamedParameterStub> implements PyNamedParameter {
  public PyNamedParameterImpl(ASTNode node) {
    super(node);
  }

  public PyNamedParameterImpl(PyNamedParameterStub stub) {
    this(stub, com.jetbrains.python.PyElementTypes.NAMED_PARAMETER);
  }

  public PyNamedParameterImpl(PyNamedParameterStub stub, IStubElementType nodeType) {
    super(stub, nodeType);
  }

  protected ASTNode getNameIdentifierNode() {
    return getIdentifierNode();
  }

  public com.intellij.psi.PsiElement getNameIdentifier() {
    ASTNode name = getNameIdentifierNode();
    return name == null ? null : name.getPsi();
  }

  @Override
  public String getName() {
    ASTNode name = getNameIdentifierNode();
    return name == null ? null : name.getText();
  }

  /**
   * The first type a registered type provider gives for the parameter of its function, else, where its annotation
   * names a class, an instance of that class.
   */
  @Override
  public com.jetbrains.python.psi.types.PyType getType(com.jetbrains.python.psi.types.TypeEvalContext context,
                                                       com.jetbrains.python.psi.types.TypeEvalContext.Key key) {
    PyFunction function = getStubOrPsiParentOfType(PyFunction.class);
    if (function == null) return null;
    for (com.jetbrains.python.psi.types.PyTypeProvider provider : com.jetbrains.python.psi.types.PyTypeProvider.EP_NAME.getExtensionList()) {
      com.intellij.openapi.util.Ref<com.jetbrains.python.psi.types.PyType> type = provider.getParameterType(this, function, context);
      if (type != null) return type.get();
    }
    // Only type providers and an annotation naming a class give a type here; the plug-in also
    // types self as its class and *args and **kwargs as a tuple and a dict.
    ASTNode annotation = getNode().findChildByType(com.jetbrains.python.PyElementTypes.ANNOTATION);
    com.jetbrains.python.psi.PyExpression value =
      annotation == null ? null : com.intellij.psi.util.PsiTreeUtil.getChildOfType(annotation.getPsi(), com.jetbrains.python.psi.PyExpression.class);
    com.intellij.psi.PsiElement named = value instanceof com.jetbrains.python.psi.PyReferenceExpression ? value.getReference().resolve() : null;
    return named instanceof com.jetbrains.python.psi.PyClass ? new com.jetbrains.python.psi.types.PyClassTypeImpl((com.jetbrains.python.psi.PyClass)named, false) : null;
  }

  /** The first parameter of a method (a function right in a class body). */
  @Override
  public boolean isSelf() {
    PyFunction function = getStubOrPsiParentOfType(PyFunction.class);
    // A static method's first parameter counts as self in this stub; the plug-in excludes it.
    if (function == null || function.getContainingClass() == null) return false;
    PyParameter[] parameters = function.getParameterList().getParameters();
    return parameters.length > 0 && parameters[0] == this;
  }

  @Override
  public boolean isKeywordContainer() {
    ASTNode first = getNode().getFirstChildNode();
    return first != null && first.getElementType() == com.jetbrains.python.PyTokenTypes.EXP;
  }

  @Override
  public boolean isPositionalContainer() {
    ASTNode first = getNode().getFirstChildNode();
    return first != null && first.getElementType() == com.jetbrains.python.PyTokenTypes.MULT;
  }

  @Override
  public boolean hasDefaultValue() {
    return getNode().findChildByType(com.jetbrains.python.PyTokenTypes.EQ) != null;
  }
}
