/*
 * PSI element for a Django include/extends tag that links its template path string to template
 * files. Only the tag's first string-literal child gets file references, built from its quoted
 * text; named expressions get none. The tag kind is read from the text of the TAG_NAME child node,
 * so one class serves both "include" and "extends". Visitors that know Django templates get a
 * dedicated callback.
 */
package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.DjangoTemplateVisitor;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;
import com.jetbrains.django.lang.template.psi.impl.DjangoNamedExpressionImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoStringLiteralImpl;
import com.jetbrains.django.lang.template.ref.DjangoReferenceProvidingTag;
import com.jetbrains.django.lang.template.ref.DjangoTemplateFileReferenceSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoIncludeExtendsTag extends DjangoTag implements DjangoReferenceProvidingTag {

  public DjangoIncludeExtendsTag(@NotNull final ASTNode astNode) {
    super(astNode);
  }

  @Override
  public String toString() {
    return "DjangoIncludeExtendsTag";
  }

  @Override
  public PsiReference[] getStringLiteralReferences(DjangoStringLiteralImpl djangoStringLiteral) {
    // Later literals in the same tag, such as values in a with-clause, yield an empty reference
    // array.
    if (isFirstStringLiteral(djangoStringLiteral)) {
      return DjangoTemplateFileReferenceSet.fromQuotedStringLiteral(djangoStringLiteral).getAllReferences();
    }
    else {
      return PsiReference.EMPTY_ARRAY;
    }
  }

  protected boolean isFirstStringLiteral(DjangoStringLiteralImpl literal) {
    final DjangoStringLiteralImpl[] literals = PsiTreeUtil.getChildrenOfType(this, DjangoStringLiteralImpl.class);
    // When the tag has no string-literal children at all, this returns true, so any literal passed
    // in counts as first.
    return literals == null || literals.length == 0 || literals[0] == literal;
  }

  @Override
  public PsiReference[] getNamedExpressionReferences(DjangoNamedExpressionImpl djangoNamedExpression) {
    return PsiReference.EMPTY_ARRAY;
  }

  @Nullable
  public DjangoStringLiteralImpl getFileReferenceLiteral() {
    // Returns the same first literal that isFirstStringLiteral matches, or null when the tag has
    // none.
    return PsiTreeUtil.getChildOfType(this, DjangoStringLiteralImpl.class);
  }

  public boolean isExtendsTag() {
    return hasName("extends");
  }

  public boolean hasName(@NotNull String name) {
    final ASTNode tagName = getNode().findChildByType(DjangoTemplateElementTypes.TAG_NAME);
    // The comparison is exact and case-sensitive, and a tag without a TAG_NAME child never matches
    // any name.
    return tagName != null ? name.equals(tagName.getText()) : false;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Other visitors fall back to the generic visitElement callback.
    if (visitor instanceof DjangoTemplateVisitor) {
      ((DjangoTemplateVisitor)visitor).visitIncludeExtendsTag(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

}
