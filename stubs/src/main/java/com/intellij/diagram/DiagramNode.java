// Stand-in for the IDE host's DiagramNode: a diagram node over a model element.
package com.intellij.diagram;

import javax.swing.Icon;

public interface DiagramNode<T> {
  T getIdentifyingElement();

  DiagramProvider<T> getProvider();

  String getTooltip();

  Icon getIcon();
}
