/*
 * PSI element for a static tag: its first string literal resolves to static file references, and
 * it joins variable declaration lookup through the shared helper, while named expressions get no
 * references and no variable type is computed.
 */
package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiReference;
import com.jetbrains.django.lang.template.psi.VariableDeclarationProcessor;
import com.jetbrains.django.lang.template.psi.VariableDeclaringTag;
import com.jetbrains.django.lang.template.psi.impl.DjangoNamedExpressionImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoStringLiteralImpl;
import com.jetbrains.django.lang.template.ref.DjangoStaticFileReferenceSet;
import com.jetbrains.python.psi.types.PyType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoStaticTag extends DjangoIncludeExtendsTag implements VariableDeclaringTag {
  public DjangoStaticTag(@NotNull ASTNode astNode) {
    super(astNode);
  }

  @Override
  public String toString() {
    return "DjangoStaticTag";
  }

  @Override
  public PsiReference[] getStringLiteralReferences(DjangoStringLiteralImpl djangoStringLiteral) {
    // Only the first string literal is treated as a file path, and any later literal gets an empty
    // reference array.
    if (isFirstStringLiteral(djangoStringLiteral)) {
      String text = djangoStringLiteral.getStringValue();
      // Leading slashes are stripped before the reference set is built, so "/css/a.css" becomes
      // "css/a.css" and "//" becomes an empty path.
      int i = 0;
      while (i < text.length() && text.charAt(i) == '/') i++;
      text = text.substring(i);
      return new DjangoStaticFileReferenceSet(text, djangoStringLiteral).getAllReferences();
    }
    return PsiReference.EMPTY_ARRAY;
  }

  @Override
  public PsiReference[] getNamedExpressionReferences(DjangoNamedExpressionImpl djangoNamedExpression) {
    return PsiReference.EMPTY_ARRAY;
  }

  @Override
  public boolean processVariableDeclarations(VariableDeclarationProcessor processor, boolean insideTag) {
    // Hands the lookup to the static helper, passing this tag as the declaring element.
    return VariableDeclaringTagBase.processVariableDeclarations(processor, insideTag, this);
  }

  @Nullable
  @Override
  public PyType computeVariableType() {
    return null;
  }
}
