// Stand-in for the graph library's GraphLayout: a place per node.
package com.intellij.openapi.graph.layout;

import com.intellij.openapi.graph.base.Node;

import java.awt.Point;
import java.util.Map;

public class GraphLayout {
  private final Map<Node, Point> myPositions;

  public GraphLayout(Map<Node, Point> positions) {
    myPositions = positions;
  }

  public Point getPosition(Node node) {
    return myPositions.get(node);
  }
}
