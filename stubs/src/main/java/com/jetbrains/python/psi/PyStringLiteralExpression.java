// Stand-in for the host Python plug-in's PyStringLiteralExpression.
package com.jetbrains.python.psi;

import com.intellij.openapi.util.TextRange;

import java.util.List;

public interface PyStringLiteralExpression extends StringLiteralExpression, com.intellij.psi.PsiLanguageInjectionHost {
  String getStringValue();

  List<TextRange> getStringValueTextRanges();

  /** From the start of the first value range to the end of the last. */
  default TextRange getStringValueTextRange() {
    List<TextRange> ranges = getStringValueTextRanges();
    return ranges.isEmpty() ? TextRange.EMPTY_RANGE
                            : new TextRange(ranges.get(0).getStartOffset(), ranges.get(ranges.size() - 1).getEndOffset());
  }
}
