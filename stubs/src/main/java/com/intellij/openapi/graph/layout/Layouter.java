// Stand-in for the graph library's Layouter: layers by distance from the nodes nobody points at, left to right
// within a layer.
package com.intellij.openapi.graph.layout;

import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.view.Graph2D;

import java.awt.Point;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public class Layouter {
  public GraphLayout calcLayout(Graph2D graph) {
    Map<Node, Integer> layer = new HashMap<>();
    ArrayDeque<Node> queue = new ArrayDeque<>();
    for (Node node : graph.getNodeList()) {
      if (graph.getEdgeList().stream().noneMatch(e -> e.target() == node && e.source() != node)) {
        layer.put(node, 0);
        queue.add(node);
      }
    }
    while (!queue.isEmpty()) {
      Node node = queue.poll();
      for (Edge edge : graph.getEdgeList()) {
        if (edge.source() == node && !layer.containsKey(edge.target())) {
          layer.put(edge.target(), layer.get(node) + 1);
          queue.add(edge.target());
        }
      }
    }
    Map<Integer, Integer> used = new HashMap<>();
    Map<Node, Point> positions = new HashMap<>();
    for (Node node : graph.getNodeList()) {
      int row = layer.getOrDefault(node, 0);
      int column = used.merge(row, 1, Integer::sum) - 1;
      // Fixed steps of 320 by 130 ignore node size, unlike the library's layouters; the third node
      // in layer 1 lands at (660, 150).
      positions.put(node, new Point(20 + column * 320, 20 + row * 130));
    }
    return new GraphLayout(positions);
  }
}
