// Stand-in for the graph library's GraphUndoService: runs the change (the stand-in keeps no undo).
package com.intellij.openapi.graph.services;

import com.intellij.openapi.graph.builder.GraphBuilder;

public class GraphUndoService {
  private static final GraphUndoService INSTANCE = new GraphUndoService();

  public static GraphUndoService getInstance() {
    return INSTANCE;
  }

  public void performPositionsOnlyChangingAction(GraphBuilder builder, String name, Runnable action) {
    action.run();
  }
}
