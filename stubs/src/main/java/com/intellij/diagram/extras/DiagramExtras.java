// Stand-in for the host diagrams plug-in's DiagramExtras: a provider's optional diagram behaviour.
package com.intellij.diagram.extras;

import com.intellij.diagram.actions.DiagramAddElementAction;

public class DiagramExtras<T> {
  public DiagramAddElementAction getAddElementHandler() {
    return null;
  }
}
