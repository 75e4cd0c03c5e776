// Stand-in for the graph library's NodeRealizer: a node's place and the renderer that draws it.
package com.intellij.openapi.graph.view;

import com.intellij.openapi.graph.base.Node;

public class NodeRealizer {
  private final NodeCellRenderer myRenderer;
  private Node myNode;
  private double myX;
  private double myY;

  public NodeRealizer(NodeCellRenderer renderer) {
    myRenderer = renderer;
  }

  public NodeCellRenderer getRenderer() { return myRenderer; }

  public Node getNode() { return myNode; }

  public void setNode(Node node) { myNode = node; }

  public double getX() { return myX; }

  public double getY() { return myY; }

  public void setLocation(double x, double y) {
    myX = x;
    myY = y;
  }
}
