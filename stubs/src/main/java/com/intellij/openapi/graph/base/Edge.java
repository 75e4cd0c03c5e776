// Stand-in for the graph library's Edge: from a source node to a target node.
package com.intellij.openapi.graph.base;

public final class Edge {
  private final Node mySource;
  private final Node myTarget;

  public Edge(Node source, Node target) {
    mySource = source;
    myTarget = target;
  }

  public Node source() { return mySource; }

  public Node target() { return myTarget; }
}
