/*
 * PSI element for a template block tag, exposing its name both as text and as a child element, and
 * handing out a DjangoBlockReference for it. Template visitors reach it through visitBlockTag,
 * which is how the block resolve and completion visitors find blocks.
 */
package com.jetbrains.jinja2.template.tags;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.psi.Jinja2TemplateVisitor;
import com.jetbrains.jinja2.tags.Jinja2Tag;
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes;
import com.jetbrains.jinja2.template.psi.impl.Jinja2BlockNameImpl;
import com.jetbrains.jinja2.template.ref.DjangoBlockReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Jinja2BlockTag extends Jinja2Tag {
  public Jinja2BlockTag(@NotNull ASTNode astNode) {
    super(astNode);
  }

  @Override
  public String toString() {
    return "DjangoBlockTag";
  }

  @Override
  public PsiReference getReference() {
    // A tag parsed without a name still exists in the tree but gets no reference, so nothing
    // resolves or completes against it.
    final ASTNode idNode = getNameNode();
    if (idNode != null) {
      return new DjangoBlockReference(this);
    }
    return null;
  }

  @Nullable
  private ASTNode getNameNode() {
    return getNode().findChildByType(Jinja2TemplateElementTypes.BLOCK_NAME);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof Jinja2TemplateVisitor) {
      ((Jinja2TemplateVisitor)visitor).visitBlockTag(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Nullable
  public Jinja2BlockNameImpl getBlockNameElement() {
    // Searches below the tag for the first Jinja2BlockNameImpl, unlike getNameNode, which checks
    // direct children by element type.
    return (Jinja2BlockNameImpl)PsiTreeUtil.findChildOfType(this, Jinja2BlockNameImpl.class);
  }

  @Nullable
  public String getBlockName() {
    final ASTNode node = getNameNode();
    // A dotted name comes back as one string, such as a.b.
    return node != null ? node.getText() : null;
  }
}
