// Stand-in for the host Python plug-in's PythonStringUtil: prefixes and suffixes around a separator.
package com.jetbrains.python;

public class PythonStringUtil {
  public static String getFirstPrefix(String s, String separator) {
    int i = s.indexOf(separator);
    return i < 0 ? s : s.substring(0, i);
  }

  public static String removeFirstPrefix(String s, String separator) {
    int i = s.indexOf(separator);
    return i < 0 ? s : s.substring(i + separator.length());
  }

  public static String getLastSuffix(String s, String separator) {
    int i = s.lastIndexOf(separator);
    return i < 0 ? s : s.substring(i + separator.length());
  }

  public static String removeLastSuffix(String s, String separator) {
    int i = s.lastIndexOf(separator);
    return i < 0 ? s : s.substring(0, i);
  }

  /** The longest end of the first string that begins the second, else null. */
  public static String intersect(String fullName, String value) {
    for (int i = 0; i < fullName.length(); i++) {
      if (value.startsWith(fullName.substring(i))) return fullName.substring(i);
    }
    return null;
  }

  /** The range of what follows the last separator in the string (the whole string without one). */
  public static com.intellij.openapi.util.TextRange lastSuffixTextRange(String s, String separator) {
    int pos = s.lastIndexOf(separator);
    return new com.intellij.openapi.util.TextRange(pos < 0 ? 0 : pos + separator.length(), s.length());
  }

  public static String replaceLastSuffix(String s, String separator, String newSuffix) {
    int pos = s.lastIndexOf(separator);
    return pos < 0 ? newSuffix : s.substring(0, pos + separator.length()) + newSuffix;
  }
}
