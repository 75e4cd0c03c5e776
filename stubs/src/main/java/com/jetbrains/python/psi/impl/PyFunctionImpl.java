// Stand-in for the host Python plug-in's PyFunctionImpl.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.codeInsight.controlflow.ScopeOwner;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyDecoratorList;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyParameterList;
import com.jetbrains.python.psi.PyStatementList;

public class PyFunctionImpl extends PyElementImpl implements PyFunction, ScopeOwner {
  public PyFunctionImpl(ASTNode node) {
    super(node);
  }

  /**
   * The stub and element type are ignored and no node is kept, whereas the plug-in builds the
   * function from its stub.
   */
  public PyFunctionImpl(com.jetbrains.python.psi.stubs.PyFunctionStub stub, com.intellij.psi.stubs.IStubElementType nodeType) {
    super(null);
  }

  public ASTNode getNameNode() {
    return getIdentifierNode();
  }

  @Override
  public String getName() {
    ASTNode name = getNameNode();
    return name == null ? null : name.getText();
  }

  @Override
  public PyParameterList getParameterList() {
    return (PyParameterList)findChildByType(PyElementTypes.PARAMETER_LIST);
  }

  @Override
  public PyStatementList getStatementList() {
    return findChildByClass(PyStatementList.class);
  }

  @Override
  public PyDecoratorList getDecoratorList() {
    return findChildByClass(PyDecoratorList.class);
  }

  @Override
  public String getQualifiedName() {
    return PyClassImpl.qualifiedName(this, getName());
  }

  /** The function (or method) icon (structure views and lists show it). */
  @Override
  public javax.swing.Icon getIcon(int flags) {
    return getContainingClass() != null ? com.intellij.icons.AllIcons.Nodes.Method : com.intellij.icons.AllIcons.Nodes.Function;
  }

  /**
   * Does nothing, and canNavigate gives false in this stub, whereas the plug-in's functions
   * navigate to their source.
   */
  @Override
  public void navigate(boolean requestFocus) {
  }

  @Override
  public boolean canNavigate() {
    return false;
  }

  /** The class whose body holds this function directly. */
  @Override
  public PyClass getContainingClass() {
    PsiElement parent = getParent();
    if (parent instanceof PyStatementList && parent.getParent() instanceof PyClass) return (PyClass)parent.getParent();
    return null;
  }
}
