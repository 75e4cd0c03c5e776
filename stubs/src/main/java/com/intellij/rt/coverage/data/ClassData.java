// Stand-in for the host coverage library's ClassData: the lines of one class (a file, for Python), by number.
package com.intellij.rt.coverage.data;

public class ClassData {
  private final String myName;
  private LineData[] myLines = new LineData[0];

  public ClassData(String name) {
    myName = name;
  }

  public String getName() { return myName; }

  /** The lines, indexed by line number; null where a line holds no statement. */
  public void setLines(LineData[] lines) { myLines = lines; }

  public Object[] getLines() { return myLines; }

  public LineData getLineData(int line) { return line >= 0 && line < myLines.length ? myLines[line] : null; }
}
