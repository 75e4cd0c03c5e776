// Stand-in for the IDE host's ElementManipulators: the text of elements cannot be changed here, so the
// manipulator refuses; a quoted literal's value range is inside its quotes.
package com.intellij.psi;

import com.intellij.util.IncorrectOperationException;

public final class ElementManipulators {
  private ElementManipulators() {
  }

  public static <T extends PsiElement> ElementManipulator<T> getManipulator(T element) {
    // This always refuses here, where the host gives the element's registered manipulator.
    return (e, newContent) -> {
      throw new IncorrectOperationException("cannot change the text of " + e);
    };
  }

  /** The range of an element's value: inside its quotes for a quoted literal (prefix letters skipped), else all. */
  public static com.intellij.openapi.util.TextRange getValueTextRange(PsiElement element) {
    String text = element.getText();
    int start = 0;
    while (start < text.length() && Character.isLetter(text.charAt(start))) start++;
    if (start < text.length() && (text.charAt(start) == '\'' || text.charAt(start) == '"')) {
      char quote = text.charAt(start);
      int quotes = text.startsWith(String.valueOf(quote).repeat(3), start) ? 3 : 1;
      int end = text.length() - (text.length() - start >= 2 * quotes && text.charAt(text.length() - 1) == quote ? quotes : 0);
      return new com.intellij.openapi.util.TextRange(start + quotes, Math.max(start + quotes, end));
    }
    return new com.intellij.openapi.util.TextRange(0, text.length());
  }
}
