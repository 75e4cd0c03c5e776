// Stand-in for the graph library's AbstractColoredNodeCellRenderer.
package com.intellij.openapi.graph.builder.renderer;

import com.intellij.openapi.graph.view.NodeCellRenderer;
import com.intellij.openapi.util.ModificationTracker;

import java.awt.Color;

public abstract class AbstractColoredNodeCellRenderer implements NodeCellRenderer {
  protected AbstractColoredNodeCellRenderer(ModificationTracker tracker) {
  }

  protected Color getSelectionColor() {
    return new Color(70, 110, 200);
  }
}
