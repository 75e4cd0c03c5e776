/*
 * A named Cython statement node. It hands reading, renaming and locating its name to
 * CythonPsiUtil, shows the class icon with the standard Python presentation, and never contributes
 * a type.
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

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CythonFusedType extends PyElementImpl implements PyStatement, CythonNamedElement {
  public CythonFusedType(ASTNode astNode) {
    super(astNode);
  }

  @Override
  public String getName() {
    return CythonPsiUtil.getName(this);
  }

  @Override
  public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
    return CythonPsiUtil.setName(this, name);
  }

  @Override
  public Icon getIcon(int flags) {
    return PlatformIcons.CLASS_ICON;
  }

  @Override
  public int getTextOffset() {
    final ASTNode node = CythonPsiUtil.getNameNode(this);
    // Pointing the text offset at the name node makes navigation land on the identifier, and the
    // element start is used when no name node is found.
    return node != null ? node.getStartOffset() : super.getTextOffset();
  }

  @Override
  @Nullable
  public CythonNameDecl getNameDecl() {
    // Takes the first CythonNameDecl child, or null when the node has none.
    return (CythonNameDecl)findChildByClass(CythonNameDecl.class);
  }

  @Override
  public boolean isForwardDeclaration() {
    // This node is never treated as a forward declaration.
    return false;
  }

  @Override
  public @Nullable PsiElement getNameIdentifier() {
    return CythonPsiUtil.getNameIdentifier(this);
  }

  @Override
  public @Nullable PyType getType(@NotNull TypeEvalContext context, @NotNull TypeEvalContext.Key key) {
    // Returning null means type evaluation gets no type from this node in any context.
    return null;
  }

  @Override
  public ItemPresentation getPresentation() {
    return new PyElementPresentation(this);
  }
}
