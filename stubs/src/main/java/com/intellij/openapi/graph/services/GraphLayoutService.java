// Stand-in for the graph library's GraphLayoutService: computes a layout off the UI thread and applies it.
package com.intellij.openapi.graph.services;

import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.layout.GraphLayout;
import com.intellij.openapi.graph.layout.Layouter;

import java.awt.Point;
import java.util.concurrent.CompletableFuture;

public class GraphLayoutService {
  private static final GraphLayoutService INSTANCE = new GraphLayoutService();

  public static GraphLayoutService getInstance() {
    return INSTANCE;
  }

  public CompletableFuture<GraphLayout> calcLayoutAsync(GraphBuilder builder, Layouter layouter) {
    return CompletableFuture.supplyAsync(() -> layouter.calcLayout(builder.getGraph()));
  }

  public LayoutQuery queryLayout(GraphBuilder builder) {
    return new LayoutQuery(builder);
  }

  public static final class LayoutQuery {
    private final GraphBuilder myBuilder;
    private Layouter myLayouter = new Layouter();
    private GraphLayout myLayout;

    LayoutQuery(GraphBuilder builder) {
      myBuilder = builder;
    }

    public LayoutQuery withLayouter(Layouter layouter) {
      myLayouter = layouter;
      return this;
    }

    public LayoutQuery withCustomLayout(GraphLayout layout) {
      myLayout = layout;
      return this;
    }

    public void run() {
      GraphLayout layout = myLayout != null ? myLayout : myLayouter.calcLayout(myBuilder.getGraph());
      for (Node node : myBuilder.getGraph().getNodeList()) {
        Point p = layout.getPosition(node);
        if (p != null) myBuilder.getGraph().getRealizer(node).setLocation(p.x, p.y);
      }
      myBuilder.getView().updateView();
    }
  }
}
