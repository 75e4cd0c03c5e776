// Stand-in for the graph library's GraphNodeRealizerService: realizers drawn by a renderer.
package com.intellij.openapi.graph.services;

import com.intellij.openapi.graph.view.NodeCellRenderer;
import com.intellij.openapi.graph.view.NodeRealizer;

public class GraphNodeRealizerService {
  private static final GraphNodeRealizerService INSTANCE = new GraphNodeRealizerService();

  public static GraphNodeRealizerService getInstance() {
    return INSTANCE;
  }

  public NodeRealizer createGenericNodeRealizer(String name, NodeCellRenderer renderer) {
    return new NodeRealizer(renderer);
  }
}
