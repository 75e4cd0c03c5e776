// Stand-in for the host Python plug-in's ArrayChunk: a slice of an array-like value, its cells and column labels.
package com.jetbrains.python.debugger;

public class ArrayChunk {
  private final PyDebugValue myValue;
  private final String mySlicePresentation;
  private final Object[][] myData;
  private final String[] myColumnLabels;

  public ArrayChunk(PyDebugValue value, String slicePresentation, Object[][] data, String[] columnLabels) {
    myValue = value;
    mySlicePresentation = slicePresentation;
    myData = data;
    myColumnLabels = columnLabels;
  }

  public PyDebugValue getValue() { return myValue; }

  public String getSlicePresentation() { return mySlicePresentation; }

  public Object[][] getData() { return myData; }

  public String[] getColumnLabels() { return myColumnLabels; }
}
