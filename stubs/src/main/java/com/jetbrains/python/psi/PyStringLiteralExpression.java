// Stand-in for the host Python plug-in's PyStringLiteralExpression.
package com.jetbrains.python.psi;

import com.intellij.openapi.util.TextRange;

import java.util.List;

public interface PyStringLiteralExpression extends StringLiteralExpression, com.intellij.psi.PsiLanguageInjectionHost {
  String getStringValue();

  List<TextRange> getStringValueTextRanges();
}
