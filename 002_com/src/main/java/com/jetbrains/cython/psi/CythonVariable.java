/*
 * Represents one variable named in a Cython declaration. Its type is taken from the enclosing
 * CythonVariableList and passed through its own name declaration. Its icon depends on which scope
 * owner encloses it. Cython visitors get a dedicated callback, and other visitors get the default
 * dispatch.
 */
package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.PlatformIcons;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.impl.PyElementImpl;
import com.jetbrains.python.psi.impl.PyElementPresentation;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CythonVariable extends PyElementImpl implements CythonNamedElement {
  public CythonVariable(ASTNode astNode) {
    super(astNode);
  }

  @Nullable
  public String getName() {
    return CythonPsiUtil.getName(this);
  }

  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    return CythonPsiUtil.setName(this, name);
  }

  @Override
  public int getTextOffset() {
    final ASTNode name = CythonPsiUtil.getNameNode(this);
    return name != null ? name.getStartOffset() : super.getTextOffset();
  }

  /**
   * Looks up the nearest enclosing CythonScopeOwner. The field icon is used inside a Python class
   * or a struct/union. The plain variable icon is used for any other owner, and also when there is
   * no owner.
   */
  public Icon getIcon(int flags) {
    final CythonScopeOwner scopeOwner = PsiTreeUtil.getParentOfType(this, CythonScopeOwner.class);
    return scopeOwner instanceof PyClass || scopeOwner instanceof CythonStructOrUnion ? PlatformIcons.FIELD_ICON : PlatformIcons.VARIABLE_ICON;
  }

  /**
   * A name declaration is recognised only when it is the very first child; in any other position
   * this returns null, and getType then returns null as well.
   */
  public @Nullable CythonNameDecl getNameDecl() {
    final PsiElement firstChild = getFirstChild();
    return firstChild instanceof CythonNameDecl ? (CythonNameDecl) firstChild : null;
  }

  public boolean isForwardDeclaration() {
    return false;
  }

  public PsiElement getNameIdentifier() {
    return CythonPsiUtil.getNameIdentifier(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Cython visitors receive visitCythonVariable instead of the generic element dispatch.
    if (visitor instanceof CythonElementVisitor) {
      ((CythonElementVisitor) visitor).visitCythonVariable(this);
    }
    else {
      super.accept(visitor);
    }
  }

  /**
   * In `cdef int a, b` both variables share the list's base type, and each passes it through its
   * own name declaration. If either the enclosing list or the name declaration is missing, the
   * result is null.
   */
  @Override
  public PyType getType(@NotNull TypeEvalContext context, @NotNull TypeEvalContext.Key key) {
    CythonVariableList variableList = PsiTreeUtil.getParentOfType(this, CythonVariableList.class);
    CythonNameDecl nameDecl = getNameDecl();
    if (variableList != null && nameDecl != null) {
      // The list's type is requested through the context rather than by calling the list directly,
      // so the context's own evaluation applies to it.
      PyType type = context.getType(variableList);

      return nameDecl.wrapBaseType(type);
    }
    return null;
  }

  @Override
  public ItemPresentation getPresentation() {
    return new PyElementPresentation(this);
  }
}
