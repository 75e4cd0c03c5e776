// Stand-in for the graph library's DataProvider: data kept on a graph.
package com.intellij.openapi.graph.base;

public interface DataProvider {
  Object get(Object dataHolder);
}
