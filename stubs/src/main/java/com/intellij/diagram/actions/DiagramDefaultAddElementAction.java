// Stand-in for the host diagrams plug-in's DiagramDefaultAddElementAction.
package com.intellij.diagram.actions;

public class DiagramDefaultAddElementAction extends DiagramAddElementAction {
}
