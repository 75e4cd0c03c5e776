// Stand-in for the IDE host's StringRef: only what this plug-in calls.
package com.intellij.util.io;

public final class StringRef {
  private final String myString;

  private StringRef(String string) {
    myString = string;
  }

  public String getString() {
    return myString;
  }

  public static StringRef fromString(String string) {
    return string == null ? null : new StringRef(string);
  }

  public static String toString(StringRef ref) {
    return ref == null ? null : ref.getString();
  }
}
