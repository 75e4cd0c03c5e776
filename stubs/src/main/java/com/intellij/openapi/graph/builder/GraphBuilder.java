// Stand-in for the graph library's GraphBuilder: a model laid into a graph and its view.
package com.intellij.openapi.graph.builder;

import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.project.Project;

public interface GraphBuilder {
  Project getProject();

  Graph2D getGraph();

  Graph2DView getView();
}
