// Stand-in for the host Python plug-in's PySourcePosition: a file path and line as the Python process sees them.
package com.jetbrains.python.debugger;

public class PySourcePosition {
  /** A path with a drive letter ("C:...") or backslashes. */
  public static boolean isWindowsPath(String path) {
    return path != null && (path.length() > 1 && path.charAt(1) == ':' || path.contains("\\"));
  }

  private final String myFile;
  private final int myLine;

  public PySourcePosition(String file, int line) {
    myFile = file;
    myLine = line;
  }

  public String getFile() { return myFile; }
  public int getLine() { return myLine; }
}
