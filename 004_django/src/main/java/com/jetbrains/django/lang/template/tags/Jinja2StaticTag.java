/*
 * PSI element for a static tag, built on the include/extends tag element. Only its first string
 * literal gets static-file references. It joins variable declaration through the shared
 * VariableDeclaringTagBase helper, while reporting no type for the variable.
 */
package com.jetbrains.django.lang.template.tags;

import com.jetbrains.jinja2.psi.Jinja2StringLiteral;
import com.jetbrains.jinja2.template.psi.VariableDeclarationProcessor;
import com.jetbrains.jinja2.template.psi.VariableDeclaringTag;
import com.jetbrains.jinja2.template.tags.Jinja2IncludeExtendsTag;
import com.jetbrains.jinja2.template.tags.VariableDeclaringTagBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiReference;
import com.jetbrains.django.lang.template.ref.DjangoStaticFileReferenceSet;
import com.jetbrains.python.psi.types.PyType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Jinja2StaticTag extends Jinja2IncludeExtendsTag implements VariableDeclaringTag {
  public Jinja2StaticTag(@NotNull final ASTNode astNode) {
    super(astNode);
  }

  @Override
  public String toString() {
    return "Jinja2StaticTag";
  }
  
  public PsiReference[] getStringLiteralReferences(final Jinja2StringLiteral djangoStringLiteral) {
    if (isFirstStringLiteral(djangoStringLiteral)) {
      String text = djangoStringLiteral.getStringValue();
      // Leading slashes are stripped before references are built, so "//css/a.css" becomes
      // "css/a.css" and a string of only slashes becomes empty.
      int i = 0; while (i < text.length() && text.charAt(i) == '/') i++;
      text = text.substring(i);
      return new DjangoStaticFileReferenceSet(text, djangoStringLiteral).getAllReferences();
    }

    // Any literal other than the first gets no references.
    return PsiReference.EMPTY_ARRAY;
  }

  @Override
  public boolean processVariableDeclarations(VariableDeclarationProcessor processor, boolean insideTag) {
    return VariableDeclaringTagBase.processVariableDeclarations(processor, insideTag, this);
  }

  /**
   * Always null, so the declared variable has no inferred type.
   */
  public @Nullable PyType computeVariableType() {
    return null;
  }
}
