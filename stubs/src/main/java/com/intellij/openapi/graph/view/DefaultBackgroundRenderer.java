// Stand-in for the graph library's DefaultBackgroundRenderer: a background colour.
package com.intellij.openapi.graph.view;

import java.awt.Color;

public class DefaultBackgroundRenderer implements BackgroundRenderer {
  private Color myColor = Color.WHITE;

  public Color getColor() { return myColor; }

  public void setColor(Color color) { myColor = color; }
}
