// Stand-in for the IDE host's DiagramRelationshipInfoAdapter.
package com.intellij.diagram;

import java.awt.Shape;

public class DiagramRelationshipInfoAdapter implements DiagramRelationshipInfo {
  private final String myName;

  public DiagramRelationshipInfoAdapter(String name) {
    myName = name;
  }

  @Override
  public Shape getStartArrow() {
    return null;
  }

  @Override
  public String toString() {
    return myName;
  }
}
