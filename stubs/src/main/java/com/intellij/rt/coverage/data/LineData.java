// Stand-in for the host coverage library's LineData: a line and how often it ran.
package com.intellij.rt.coverage.data;

public class LineData {
  private final int myLine;
  private final String myMethodSignature;
  private int myHits;

  public LineData(int line, String methodSignature) {
    myLine = line;
    myMethodSignature = methodSignature;
  }

  public int getLineNumber() { return myLine; }

  public String getMethodSignature() { return myMethodSignature; }

  public int getHits() { return myHits; }

  public void setHits(int hits) { myHits = hits; }
}
