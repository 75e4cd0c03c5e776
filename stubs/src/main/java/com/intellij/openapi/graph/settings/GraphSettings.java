// Stand-in for the graph library's graph settings: grid and the current layouter.
package com.intellij.openapi.graph.settings;

import com.intellij.openapi.graph.layout.Layouter;

public class GraphSettings {
  private boolean myShowGrid = true;
  private final Layouter myLayouter = new Layouter();

  public boolean isShowGrid() { return myShowGrid; }

  public void setShowGrid(boolean showGrid) { myShowGrid = showGrid; }

  public Layouter getCurrentLayouter() { return myLayouter; }
}
