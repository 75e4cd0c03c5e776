// Stand-in for the graph library's Node: a graph node with an index.
package com.intellij.openapi.graph.base;

public final class Node {
  private final int myIndex;

  public Node(int index) {
    myIndex = index;
  }

  public int index() {
    return myIndex;
  }
}
