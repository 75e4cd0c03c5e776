// Stand-in for the host Python plug-in's DataViewStrategy: how the data viewer reads a kind of value.
package com.jetbrains.python.debugger.containerview;

public class DataViewStrategy {
  private static final DataViewStrategy DEFAULT = new DataViewStrategy();

  public static DataViewStrategy getStrategy(String type) {
    // One strategy for every type here; the host picks by type.
    return DEFAULT;
  }

  /** What is run in the frame before the data is read; null for nothing. */
  public String getInitExecuteString() {
    return null;
  }
}
