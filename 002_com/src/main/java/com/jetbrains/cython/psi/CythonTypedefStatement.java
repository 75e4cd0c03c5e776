/*
 * Represents a Cython ctypedef statement. Its name declaration is found in a fixed order: a direct
 * CythonNameDecl child first, then one from a nested struct or union, then one from a nested fused
 * type. isStructure reports whether either of those nested forms is present. The statement
 * computes no type of its own and never counts as a forward declaration.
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
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CythonTypedefStatement extends PyElementImpl implements PyStatement, CythonNamedElement {
  public CythonTypedefStatement(ASTNode astNode) {
    super(astNode);
  }

  @Nullable
  public String getName() {
    return CythonPsiUtil.getName(this);
  }

  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    return CythonPsiUtil.setName(this, name);
  }

  public Icon getIcon(int flags) {
    return PlatformIcons.CLASS_ICON;
  }

  public int getTextOffset() {
    final ASTNode node = CythonPsiUtil.getNameNode(this);
    return node != null ? node.getStartOffset() : super.getTextOffset();
  }

  /**
   * The order matters because a direct name declaration wins. In `ctypedef struct Point: ...`
   * there is no direct one, so the struct's own name declaration is used. Null comes back only
   * when none of the three child kinds exists, or when the nested element itself has no name
   * declaration.
   */
  public @Nullable CythonNameDecl getNameDecl() {
    final CythonNameDecl nameDecl = (CythonNameDecl) findChildByClass(CythonNameDecl.class);
    if (nameDecl != null) {
      return nameDecl;
    }

    final CythonStructOrUnion structOrUnion = (CythonStructOrUnion) findChildByClass(CythonStructOrUnion.class);
    if (structOrUnion != null) {
      return structOrUnion.getNameDecl();
    }

    final CythonFusedType fusedType = (CythonFusedType) findChildByClass(CythonFusedType.class);
    if (fusedType != null) {
      return fusedType.getNameDecl();
    }

    return null;
  }

  /**
   * Unlike a field-less struct, a typedef is never treated as forward.
   */
  public boolean isForwardDeclaration() {
    return false;
  }

  public PsiElement getNameIdentifier() {
    return CythonPsiUtil.getNameIdentifier(this);
  }

  /**
   * Returns null for every context, so callers get no type from the typedef statement itself.
   */
  @Nullable
  public PyType getType(@NotNull TypeEvalContext context, @NotNull TypeEvalContext.Key key) {
    return null;
  }

  @Override
  public ItemPresentation getPresentation() {
    return new PyElementPresentation(this);
  }

  /**
   * Covers the same two nested cases that getNameDecl falls through to after the direct name
   * declaration.
   */
  public boolean isStructure() {
    return findChildByClass(CythonStructOrUnion.class) != null || findChildByClass(CythonFusedType.class) != null;
  }
}
