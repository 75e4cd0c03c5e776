/*
 * Reads values and content ranges of string literals, dispatching between Django template literals
 * and Python literals, and scans text backwards from a caret offset to find template tag context
 * and the identifier being typed.
 */
package com.jetbrains.django.util;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.jetbrains.django.lang.template.psi.impl.DjangoStringLiteralImpl;
import com.jetbrains.python.psi.PyStringLiteralUtil;

import org.jetbrains.annotations.Nullable;

public class DjangoStringUtil {

  @Nullable
  public static String getStringValue(@Nullable PsiElement o) {
    if (o instanceof DjangoStringLiteralImpl) {
      return ((DjangoStringLiteralImpl)o).getStringValue();
    }
    return PyStringLiteralUtil.getStringValue(o);
  }

  /**
   * A template literal's range drops the surrounding quotes: `'abc'` has length 5 and gives (1,
   * 4).
   */
  public static TextRange getTextRange(PsiElement element) {
    if (element instanceof DjangoStringLiteralImpl) {
      return TextRange.create(1, element.getText().length() - 1);
    }
    return PyStringLiteralUtil.getTextRange(element);
  }

  public static boolean isAfterTagStart(String text, int offsetInElement) {
    return isAfter(text, offsetInElement, "{%");
  }

  /**
   * Skips identifier characters behind the offset, then whitespace, then tests whether str ends
   * just before. For "{% bl" at offset 5, the scan stops at the space (i=2), skips it to i=1, and
   * compares "{%" from 0 to 2, giving true.
   */
  private static boolean isAfter(String text, int offsetInElement, String str) {
    int i = offsetInElement - 1;
    while (i >= 0 && StringUtil.isJavaIdentifier(text.substring(i, offsetInElement))) {
      i--;
    }
    while (i >= 0 && Character.isWhitespace(text.charAt(i))) {
      i--;
    }
    if (i > 0 && i + 1 < text.length() && str.equals(text.substring(i - str.length() + 1, i + 1))) {
      return true;
    }
    return false;
  }

  /**
   * Uses the same backward identifier scan and returns the identifier ending at the offset. For
   * "{% bl" at offset 5 the result is "bl". An offset of 0, or a non-identifier character before
   * the offset, gives "".
   */
  public static String findTagNamePrefix(String text, int offsetInElement) {
    int i = offsetInElement - 1;
    while (i >= 0 && StringUtil.isJavaIdentifier(text.substring(i, offsetInElement))) {
      i--;
    }
    int nameStart = i + 1;
    if (nameStart <= offsetInElement) {
      return text.substring(nameStart, offsetInElement);
    }
    return "";
  }
}
