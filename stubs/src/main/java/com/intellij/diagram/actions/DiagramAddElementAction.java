// Stand-in for the host diagrams plug-in's DiagramAddElementAction.
package com.intellij.diagram.actions;

public abstract class DiagramAddElementAction {
}
