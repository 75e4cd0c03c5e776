// Stand-in for the host diagrams plug-in's DiagramLineType.
package com.intellij.diagram.presentation;

public enum DiagramLineType {
  SOLID, DASHED, DOTTED
}
