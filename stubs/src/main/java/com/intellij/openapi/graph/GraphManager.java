// Stand-in for the graph library's GraphManager: makes graphs and their views.
package com.intellij.openapi.graph;

import com.intellij.openapi.graph.view.DefaultBackgroundRenderer;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;

public class GraphManager {
  private static final GraphManager INSTANCE = new GraphManager();

  public static GraphManager getGraphManager() {
    return INSTANCE;
  }

  public Graph2D createGraph2D() {
    return new Graph2D();
  }

  public Graph2DView createGraph2DView(Graph2D graph) {
    return new Graph2DView(graph);
  }

  public DefaultBackgroundRenderer createDefaultBackgroundRenderer(Graph2DView view) {
    // The view is ignored here, unlike in the library.
    return new DefaultBackgroundRenderer();
  }
}
