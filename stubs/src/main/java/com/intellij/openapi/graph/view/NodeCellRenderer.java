// Stand-in for the graph library's NodeCellRenderer: the component that draws a node.
package com.intellij.openapi.graph.view;

import javax.swing.JComponent;

public interface NodeCellRenderer {
  JComponent getRendererComponent(Graph2DView view, NodeRealizer realizer, Object userObject, boolean selected);
}
