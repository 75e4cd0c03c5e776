// Stand-in for the graph library's GraphBundle: only the message this plug-in asks for.
package com.intellij.openapi.graph.builder;

public final class GraphBundle {
  public static String message(String key) {
    return key.equals("action.Graph.ApplyCurrentLayout.text") ? "Apply Current Layout" : key;
  }
}
