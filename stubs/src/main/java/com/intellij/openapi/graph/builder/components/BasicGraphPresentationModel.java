// Stand-in for the graph library's BasicGraphPresentationModel: how nodes look and what they offer.
package com.intellij.openapi.graph.builder.components;

import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.graph.base.Graph;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.settings.GraphSettings;
import com.intellij.openapi.graph.view.NodeRealizer;

public class BasicGraphPresentationModel<N, E> {
  private final Graph myGraph;
  private final GraphSettings mySettings = new GraphSettings();
  private GraphBuilder myGraphBuilder;

  public BasicGraphPresentationModel(Graph graph) {
    myGraph = graph;
  }

  public Graph getGraph() { return myGraph; }

  public GraphSettings getSettings() { return mySettings; }

  public GraphBuilder getGraphBuilder() { return myGraphBuilder; }

  public void setGraphBuilder(GraphBuilder builder) { myGraphBuilder = builder; }

  public NodeRealizer getNodeRealizer(N node) { return null; }

  public DefaultActionGroup getNodeActionGroup(N node) { return null; }

  public String getNodeTooltip(N node) { return null; }
}
