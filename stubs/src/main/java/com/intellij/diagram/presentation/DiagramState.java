// Stand-in for the host diagrams plug-in's DiagramState: what a diagram currently shows.
package com.intellij.diagram.presentation;

public interface DiagramState {
}
