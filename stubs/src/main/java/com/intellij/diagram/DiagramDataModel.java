// Stand-in for the IDE host's DiagramDataModel: a diagram's nodes and edges.
package com.intellij.diagram;

import com.intellij.openapi.project.Project;

import java.util.Collection;

public abstract class DiagramDataModel<T> {
  private final Project myProject;
  private final DiagramProvider<T> myProvider;

  protected DiagramDataModel(Project project, DiagramProvider<T> provider) {
    myProject = project;
    myProvider = provider;
  }

  public Project getProject() { return myProject; }

  public DiagramProvider<T> getProvider() { return myProvider; }

  public abstract Collection<? extends DiagramNode<T>> getNodes();

  public abstract Collection<? extends DiagramEdge<T>> getEdges();
}
