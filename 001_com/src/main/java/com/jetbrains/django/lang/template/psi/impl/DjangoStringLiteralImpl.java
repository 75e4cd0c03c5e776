/*
 * PSI element for a quoted string in a Django template. Its value is the text with surrounding
 * quotes removed, and the value range skips one leading and one trailing quote character.
 * References come from the nearest enclosing tag when that tag provides them for string literals.
 * Otherwise they come from the registered reference providers.
 */
package com.jetbrains.django.lang.template.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceService;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.psi.Jinja2ElementImpl;
import com.jetbrains.jinja2.psi.Jinja2StringLiteral;
import com.jetbrains.jinja2.psi.Jinja2TemplateVisitor;
import com.jetbrains.jinja2.ref.Jinja2ReferenceProvidingTag;
import com.jetbrains.jinja2.tags.Jinja2Tag;
import com.jetbrains.jinja2.template.psi.impl.DjangoLiteral;
import com.jetbrains.python.templateLanguages.psi.TemplateStringLiteral;

import org.jetbrains.annotations.NotNull;

public class DjangoStringLiteralImpl extends Jinja2ElementImpl
    implements Jinja2StringLiteral, TemplateStringLiteral, DjangoLiteral {
  public DjangoStringLiteralImpl(@NotNull ASTNode astNode) {
    super(astNode);
  }

  @Override
  public String toString() {
    return "DjangoStringLiteral";
  }

  @Override
  @NotNull
  public String getStringValue() {
    return StringUtil.unquoteString(getText());
  }

  @NotNull
  @Override
  public String getValue() {
    return getStringValue();
  }

  @Override
  public TextRange getStringValueTextRange() {
    final String text = getText();
    // Text shorter than two characters gets the whole range, since a lone quote would otherwise
    // give start 1 and end 0.
    if(text.length() < 2) {
      return new TextRange(0, text.length());
    }
    int start = 0;
    int end = text.length();
    // Each end is checked on its own, so mismatched quotes are still trimmed: 'ab" of length 4
    // gives the range 1 to 3.
    if(text.startsWith("'") || text.startsWith("\"")) {
      start++;
    }
    if(text.endsWith("'") || text.endsWith("\"")) {
      end--;
    }
    return new TextRange(start, end);
  }

  @Override
  public PsiReference @NotNull [] getReferences() {
    // Only the nearest enclosing tag is consulted.
    Jinja2Tag tag = PsiTreeUtil.getParentOfType(this, Jinja2Tag.class);
    if (tag instanceof Jinja2ReferenceProvidingTag) {
      return ((Jinja2ReferenceProvidingTag)tag).getStringLiteralReferences(this);
    }
    else {
      return ReferenceProvidersRegistry.getReferencesFromProviders(this, PsiReferenceService.Hints.NO_HINTS);
    }
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Template visitors get the string-literal callback, while any other visitor sees a generic
    // element.
    if (visitor instanceof Jinja2TemplateVisitor) {
      ((Jinja2TemplateVisitor)visitor).visitStringLiteral(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
