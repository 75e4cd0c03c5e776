// Stand-in for the IDE host's DebugUtil: the PSI tree as indented text.
package com.intellij.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;

public final class DebugUtil {
  private DebugUtil() {
  }

  public static String psiToString(PsiElement root, boolean skipWhitespaces) {
    StringBuilder out = new StringBuilder();
    print(root, skipWhitespaces, 0, out);
    return out.toString();
  }

  private static void print(PsiElement element, boolean skipWhitespaces, int depth, StringBuilder out) {
    if (skipWhitespaces && element instanceof PsiWhiteSpace) return;
    out.append("  ".repeat(depth)).append(element);
    if (element.getFirstChild() == null) out.append("('").append(element.getText().replace("\n", "\\n")).append("')");
    out.append('\n');
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      print(child, skipWhitespaces, depth + 1, out);
    }
  }
}
