/*
 * Gives enum declarations a name read from their name declarator, a class icon and a Python
 * presentation. It collects the enum items from the variable lists of its body, or of the
 * declaration itself when there is no body, and that item list also decides whether the enum is a
 * forward declaration.
 */
package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.PlatformIcons;
import com.jetbrains.python.psi.PyStatement;
import com.jetbrains.python.psi.impl.PyElementImpl;
import com.jetbrains.python.psi.impl.PyElementPresentation;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

/**
 * An enum declaration; its name is optional and its items are variables of item lines, in its body or on the
 * same line.
 */
public class CythonEnum extends PyElementImpl implements PyStatement, CythonNamedElement {
  public CythonEnum(ASTNode astNode) {
    super(astNode);
  }

  @Override
  public String getName() {
    return CythonPsiUtil.getName(this);
  }

  @Override
  public PsiElement setName(String name) throws IncorrectOperationException {
    // CythonPsiUtil.setName always throws IncorrectOperationException, so an enum cannot be
    // renamed through this call.
    return CythonPsiUtil.setName(this, name);
  }

  @Override
  public Icon getIcon(int flags) {
    return PlatformIcons.CLASS_ICON;
  }

  @Override
  public CythonNameDecl getNameDecl() {
    return findChildByClass(CythonNameDecl.class);
  }

  @Override
  public boolean isForwardDeclaration() {
    // A named enum with no item variables, for example one declared without a body, counts as a
    // forward declaration.
    return getItems().isEmpty();
  }

  @Override
  public PsiElement getNameIdentifier() {
    return CythonPsiUtil.getNameIdentifier(this);
  }

  public List<CythonVariable> getItems() {
    final List<CythonVariable> result = new ArrayList<>();
    final PsiElement body = CythonPsiUtil.findStatementList(this);
    // Only direct children are scanned, so a variable list nested inside another statement is not
    // collected as an item.
    for (PsiElement child = (body != null ? body : this).getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof CythonVariableList) result.addAll(((CythonVariableList)child).getVariables());
    }
    return result;
  }

  @Override
  public ItemPresentation getPresentation() {
    return new PyElementPresentation(this);
  }
}
