// Stand-in for the host Python plug-in's PyConsoleType: only what this plug-in calls.
package com.jetbrains.python.console;

public class PyConsoleType {
  public static final PyConsoleType PYTHON = new PyConsoleType("py", "Python Console");

  private final String myType;
  private final String myTitle;

  public PyConsoleType(String type, String title) {
    myType = type;
    myTitle = title;
  }

  public String getType() {
    return myType;
  }

  public String getTitle() {
    return myTitle;
  }
}
