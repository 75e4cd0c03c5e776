// Stand-in for the graph library's GraphViewUtil: the stand-in never prints.
package com.intellij.openapi.graph.builder.util;

public final class GraphViewUtil {
  public static boolean isPrintMode() {
    return false;
  }
}
