/*
 * PSI element for a parsed block tag, built on the tag's AST node. It looks up the BLOCK_NAME
 * child that the block parser marks, returns that node's text as the block name, offers a block
 * reference only when the name exists, and sends template visitors to visitBlockTag.
 */
package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.DjangoTemplateVisitor;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;
import com.jetbrains.django.lang.template.psi.impl.DjangoBlockNameImpl;
import com.jetbrains.django.lang.template.ref.DjangoBlockReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoBlockTag extends DjangoTag {
  public DjangoBlockTag(@NotNull ASTNode astNode) {
    super(astNode);
  }

  public String toString() {
    return "DjangoBlockTag";
  }

  /**
   * A tag with no name, such as one the parser flagged "Block identifier expected", has no
   * BLOCK_NAME child, so it gets no reference.
   */
  @Nullable
  public PsiReference getReference() {
    final ASTNode idNode = getNameNode();
    if (idNode != null) {
      return new DjangoBlockReference(this);
    }
    return null;
  }

  /**
   * Searches only the direct children of the tag's AST node.
   */
  @Nullable
  private ASTNode getNameNode() {
    return getNode().findChildByType(DjangoTemplateElementTypes.BLOCK_NAME);
  }

  /**
   * Template visitors get the block-specific callback; any other visitor falls back to
   * visitElement.
   */
  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof DjangoTemplateVisitor) ((DjangoTemplateVisitor)visitor).visitBlockTag(this);
    else visitor.visitElement(this);
  }

  /**
   * PsiTreeUtil.findChildOfType searches all descendants, not only the direct children, and
   * returns the first match.
   */
  @Nullable
  public DjangoBlockNameImpl getBlockNameElement() {
    return PsiTreeUtil.findChildOfType(this, DjangoBlockNameImpl.class);
  }

  /**
   * Dotted names keep their dots, so a tag written with a.b returns "a.b".
   */
  @Nullable
  public String getBlockName() {
    final ASTNode node = getNameNode();
    if (node != null) return node.getText();
    return null;
  }
}
