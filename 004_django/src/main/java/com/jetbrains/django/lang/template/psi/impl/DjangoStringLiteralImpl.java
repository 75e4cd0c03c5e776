/*
 * PSI element for a quoted string literal in a Django template. It exposes the unquoted value and
 * the text range inside the quotes. References come from the enclosing tag when that tag provides
 * them, otherwise from the registered reference providers.
 */
package com.jetbrains.django.lang.template.psi.impl;

import com.jetbrains.jinja2.psi.Jinja2ElementImpl;
import com.jetbrains.jinja2.psi.Jinja2StringLiteral;
import com.jetbrains.jinja2.psi.Jinja2TemplateVisitor;
import com.jetbrains.jinja2.ref.Jinja2ReferenceProvidingTag;
import com.jetbrains.jinja2.tags.Jinja2Tag;
import com.jetbrains.jinja2.template.psi.impl.DjangoLiteral;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceService;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.templateLanguages.psi.TemplateStringLiteral;

import org.jetbrains.annotations.NotNull;

public class DjangoStringLiteralImpl extends Jinja2ElementImpl implements Jinja2StringLiteral, TemplateStringLiteral, DjangoLiteral {

  public DjangoStringLiteralImpl(@NotNull ASTNode astNode) {
    super(astNode);
  }


  @Override
  public String toString() {
    return "DjangoStringLiteral"; 
  }

  @Override
  public @NotNull String getStringValue() {
    return StringUtil.unquoteString(getText());
  }

  public @NotNull String getValue() {
    return getStringValue();
  }

  /**
   * Returns offsets relative to this element. For "'abc'" (length 5), start becomes 1 and end 4,
   * giving (1,4). Unquoted "abc" gives (0,3).
   */
  public TextRange getStringValueTextRange() {
    String text = getText();

    // Text shorter than two characters, such as a lone quote, is returned whole so start can never
    // pass end.
    if (text.length() < 2) {
      return new TextRange(0, text.length());
    }

    int start = 0;
    int end = text.length();

    // The leading and trailing quotes are checked independently, so mismatched quote kinds are
    // trimmed too.
    if (text.startsWith("\'") || text.startsWith("\"")) {
      start++;
    }

    if (text.endsWith("\'") || text.endsWith("\"")) {
      end--;
    }

    return new TextRange(start, end);
  }

  @Override
  public PsiReference @NotNull [] getReferences() {
    // Only the nearest enclosing tag is checked. If there is none, parent is null and the provider
    // registry is used.
    Jinja2Tag parent = PsiTreeUtil.getParentOfType(this, Jinja2Tag.class);

    if (parent instanceof Jinja2ReferenceProvidingTag) {
      PsiReference[] references = ((Jinja2ReferenceProvidingTag)parent).getStringLiteralReferences(this);
      return references;
    } else {
      return ReferenceProvidersRegistry.getReferencesFromProviders(this, PsiReferenceService.Hints.NO_HINTS);
    }

  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Visitors of the template visitor type get the string-literal callback; all others fall back
    // to the generic element visit.
    if (visitor instanceof Jinja2TemplateVisitor) {
      ((Jinja2TemplateVisitor) visitor).visitStringLiteral(this);
    } else {
      visitor.visitElement(this);
    }
  }
}
