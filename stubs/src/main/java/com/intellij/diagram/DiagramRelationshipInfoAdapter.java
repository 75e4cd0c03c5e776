// Stand-in for the IDE host's DiagramRelationshipInfoAdapter.
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramLineType;
import java.awt.Shape;

public class DiagramRelationshipInfoAdapter implements DiagramRelationshipInfo {
  private final String myName;

  public DiagramRelationshipInfoAdapter(String name) {
    this(name, DiagramLineType.SOLID);
  }

  public DiagramRelationshipInfoAdapter(String name, DiagramLineType lineType) {
    this(name, lineType, "", "");
  }

  /**
   * This stub drops line type and labels; the plug-in keeps them.
   */
  public DiagramRelationshipInfoAdapter(String name, DiagramLineType lineType, String startLabel, String endLabel) {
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
