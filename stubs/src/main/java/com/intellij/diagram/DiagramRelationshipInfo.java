// Stand-in for the IDE host's DiagramRelationshipInfo: how an edge is drawn.
package com.intellij.diagram;

import java.awt.Polygon;
import java.awt.Shape;

public interface DiagramRelationshipInfo {
  Shape DELTA = new Polygon(new int[]{0, -8, -8}, new int[]{0, -4, 4}, 3);
  Shape DIAMOND = new Polygon(new int[]{0, -6, -12, -6}, new int[]{0, -4, 0, 4}, 4);
  Shape NONE = null;

  Shape getStartArrow();
}
