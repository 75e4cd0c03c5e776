// Stand-in for the host Python plug-in's PyStringLiteralExpressionImpl: the value of adjacent string tokens
// (prefix and quotes taken off; escapes are kept as written); its references come from the registered contributors.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.ContributedReferenceHost;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyStringLiteralExpression;

import java.util.ArrayList;
import java.util.List;

public class PyStringLiteralExpressionImpl extends PyElementImpl implements PyStringLiteralExpression, ContributedReferenceHost {
  public PyStringLiteralExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public List<TextRange> getStringValueTextRanges() {
    List<TextRange> result = new ArrayList<>();
    int start = getNode().getStartOffset();
    for (ASTNode token = getNode().getFirstChildNode(); token != null; token = token.getTreeNext()) {
      if (!PyTokenTypes.STRING_NODES.contains(token.getElementType())) continue;
      String text = token.getText();
      int prefix = 0;
      while (prefix < text.length() && Character.isLetter(text.charAt(prefix))) prefix++;
      int quotes = text.startsWith("\"\"\"", prefix) || text.startsWith("'''", prefix) ? 3 : 1;
      int from = Math.min(text.length(), prefix + quotes);
      int to = text.length() >= from + quotes && text.endsWith(text.substring(prefix, prefix + quotes)) ? text.length() - quotes : text.length();
      int offset = token.getStartOffset() - start;
      result.add(new TextRange(offset + from, offset + Math.max(from, to)));
    }
    return result;
  }

  @Override
  public String getStringValue() {
    StringBuilder value = new StringBuilder();
    String text = getText();
    for (TextRange range : getStringValueTextRanges()) value.append(range.substring(text));
    return value.toString();
  }
}
