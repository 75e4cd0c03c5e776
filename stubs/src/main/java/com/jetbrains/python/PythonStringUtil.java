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
}
