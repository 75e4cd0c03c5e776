// Stand-in for the IDE host's AbstractDiagramElementManager: no item types or icons unless a subclass gives them.
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramState;
import com.intellij.ui.SimpleColoredText;

import javax.swing.Icon;

public abstract class AbstractDiagramElementManager<T> implements DiagramElementManager<T> {
  @Override
  public SimpleColoredText getItemType(Object element) {
    return null;
  }

  @Override
  public Icon getItemIcon(Object element, DiagramState presentation) {
    return null;
  }

  @Override
  public Object[] getNodeItems(T parent) {
    return new Object[0];
  }
}
