// Stand-in for the graph library's Graph2D: a graph whose nodes have realizers and a selection.
package com.intellij.openapi.graph.view;

import com.intellij.openapi.graph.base.Graph;
import com.intellij.openapi.graph.base.Node;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Graph2D extends Graph {
  private final Map<Node, NodeRealizer> myRealizers = new HashMap<>();
  private final Set<Node> mySelected = new HashSet<>();

  public void setRealizer(Node node, NodeRealizer realizer) {
    realizer.setNode(node);
    myRealizers.put(node, realizer);
  }

  public NodeRealizer getRealizer(Node node) { return myRealizers.get(node); }

  public void setSelected(Node node, boolean selected) {
    if (selected) mySelected.add(node);
    else mySelected.remove(node);
  }

  public boolean isSelected(Node node) { return mySelected.contains(node); }

  public void selectAllNodesAndBends(boolean selected) {
    // Only nodes are selected here; the library's version selects edge bends too.
    if (selected) mySelected.addAll(getNodeList());
    else mySelected.clear();
  }
}
