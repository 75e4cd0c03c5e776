package com.jetbrains.jinja2.tags;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.psi.Jinja2ElementImpl;
import com.jetbrains.jinja2.psi.Jinja2NamedExpressionImpl;
import com.jetbrains.jinja2.psi.Jinja2StringLiteral;
import com.jetbrains.jinja2.ref.Jinja2ReferenceProvidingTag;
import com.jetbrains.jinja2.template.Jinja2CustomizationUtil;
import com.jetbrains.jinja2.template.tags.VariableDeclaringTagBase;
import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The common part of {% import %} and {% from ... import %}: the template named by a string literal.
 */
public class Jinja2ImportTagBase extends VariableDeclaringTagBase implements Jinja2ReferenceProvidingTag {
  public Jinja2ImportTagBase(@NotNull ASTNode node) {
    super(node);
  }

  public Jinja2StringLiteral getFileReferenceLiteral() {
    // findChildOfType searches all descendants, so this is the first string literal anywhere in
    // the tag in text order, or null when there is none.
    return PsiTreeUtil.findChildOfType(this, Jinja2StringLiteral.class);
  }

  /** The template path of the literal, as for {% include %}: its folders and the template file. */
  @Override
  public PsiReference[] getStringLiteralReferences(Jinja2StringLiteral literal) {
    // Which folders the path is resolved against is decided by the customization provider of the
    // literal's project, not here.
    return Jinja2CustomizationUtil.INSTANCE.getJinja2CustomizationProvider(literal.getProject()).getTemplateReferenceSetProvider(literal).getAllReferences();
  }

  @Override
  public String toString() {
    return "Jinja2ImportTagBase";
  }
}
