// Stand-in for the IDE host's RelativePoint: a point on a component.
package com.intellij.ui.awt;

import java.awt.Component;
import java.awt.Point;

public class RelativePoint {
  private final Component myComponent;
  private final Point myPoint;

  public RelativePoint(Component component, Point point) {
    myComponent = component;
    myPoint = point;
  }

  public Component getComponent() { return myComponent; }

  public Point getPoint() { return myPoint; }
}
