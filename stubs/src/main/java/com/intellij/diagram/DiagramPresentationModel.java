// Stand-in for the IDE host's DiagramPresentationModel: how a diagram is shown (only its type here).
package com.intellij.diagram;

public abstract class DiagramPresentationModel {
}
