/*
 * PSI element for include and extends tags whose first string literal names another template. Only
 * that literal receives references, which come from the project's Jinja2 customization provider.
 * Tag visitors reach the element through visitIncludeExtendsTag. hasName compares the text of the
 * TAG_NAME child, which is how isExtendsTag tells the two forms apart.
 */
package com.jetbrains.jinja2.template.tags;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.psi.Jinja2StringLiteral;
import com.jetbrains.jinja2.psi.Jinja2TemplateVisitor;
import com.jetbrains.jinja2.ref.Jinja2ReferenceProvidingTag;
import com.jetbrains.jinja2.tags.Jinja2Tag;
import com.jetbrains.jinja2.template.Jinja2Customization;
import com.jetbrains.jinja2.template.Jinja2CustomizationUtil;
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Jinja2IncludeExtendsTag extends Jinja2Tag implements Jinja2ReferenceProvidingTag {

  public Jinja2IncludeExtendsTag(@NotNull ASTNode astNode) {
    super(astNode);
  }

  @Override
  public String toString() {
    return "DjangoIncludeExtendsTag";
  }

  @Override
  public PsiReference[] getStringLiteralReferences(Jinja2StringLiteral djangoStringLiteral) {
    if (isFirstStringLiteral(djangoStringLiteral)) {
      Jinja2Customization jinja2Customization = Jinja2CustomizationUtil.INSTANCE.getJinja2CustomizationProvider(djangoStringLiteral.getProject());
      return jinja2Customization.getTemplateReferenceSetProvider(djangoStringLiteral).getAllReferences();
    }
    else {
      return PsiReference.EMPTY_ARRAY;
    }
  }

  protected boolean isFirstStringLiteral(Jinja2StringLiteral literal) {
    Jinja2StringLiteral[] literals = PsiTreeUtil.getChildrenOfType(this, Jinja2StringLiteral.class);
    // Also true when the tag has no direct string-literal children, so a literal nested deeper
    // still gets references.
    return literals == null || literals.length == 0 || literals[0] == literal;
  }

  @Nullable
  public Jinja2StringLiteral getFileReferenceLiteral() {
    // Looks at direct children only and returns the first literal, the same one
    // isFirstStringLiteral treats as the file reference.
    return PsiTreeUtil.getChildOfType(this, Jinja2StringLiteral.class);
  }

  public boolean isExtendsTag() {
    return this.hasName("extends");
  }

  public boolean hasName(@NotNull String name) {
    ASTNode tagSubject = this.getNode().findChildByType(Jinja2TemplateElementTypes.TAG_NAME);
    // The match is exact and case-sensitive, and a tag without a TAG_NAME child matches no name.
    return tagSubject != null && name.equals(tagSubject.getText());
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof Jinja2TemplateVisitor) {
      ((Jinja2TemplateVisitor)visitor).visitIncludeExtendsTag(this);
    } else {
      visitor.visitElement(this);
    }
  }
}
