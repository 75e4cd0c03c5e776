// Stand-in for the IDE host Python plug-in's PyNames: Python naming rules.
package com.jetbrains.python;

public final class PyNames {

  private PyNames() {
  }

  /**
   * Whether the text is a Python identifier.
   */
  public static boolean isIdentifierString(String name) {
    if (name.isEmpty() || !Character.isJavaIdentifierStart(name.charAt(0)) || name.charAt(0) == '$') return false;
    for (int i = 1; i < name.length(); i++) {
      char c = name.charAt(i);
      if (!Character.isJavaIdentifierPart(c) || c == '$') return false;
    }
    return true;
  }

  public static final String INIT_DOT_PY = "__init__.py";

  /** Names of the string types. */
  public static final java.util.Set<String> TYPE_STRING_TYPES = java.util.Set.of("str", "unicode");

  public static boolean isIdentifier(String name) {
    return isIdentifierString(name);
  }
}
