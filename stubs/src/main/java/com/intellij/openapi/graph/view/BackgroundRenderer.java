// Stand-in for the graph library's BackgroundRenderer.
package com.intellij.openapi.graph.view;

public interface BackgroundRenderer {
}
