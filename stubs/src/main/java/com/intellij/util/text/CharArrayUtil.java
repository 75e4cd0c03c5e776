// Stand-in for the IDE host's CharArrayUtil: only what this plug-in calls.
package com.intellij.util.text;

public final class CharArrayUtil {
  private CharArrayUtil() {
  }

  public static boolean regionMatches(CharSequence buffer, int offset, CharSequence s) {
    if (offset < 0 || offset + s.length() > buffer.length()) return false;
    for (int i = 0; i < s.length(); i++) {
      if (buffer.charAt(offset + i) != s.charAt(i)) return false;
    }
    return true;
  }

  public static int shiftForward(CharSequence buffer, int offset, String chars) {
    while (offset < buffer.length() && chars.indexOf(buffer.charAt(offset)) >= 0) offset++;
    return offset;
  }
}
