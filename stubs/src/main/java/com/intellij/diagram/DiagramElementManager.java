// Stand-in for the IDE host's DiagramElementManager: a diagram provider's view of its elements (what becomes a node,
// its title and the items shown in it).
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramState;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.ui.SimpleColoredText;

import javax.swing.Icon;

public interface DiagramElementManager<T> {
  T findInDataContext(DataContext context);

  boolean isAcceptableAsNode(Object element);

  String getElementTitle(T element);

  SimpleColoredText getItemName(Object element, DiagramState presentation);

  SimpleColoredText getItemType(Object element);

  Icon getItemIcon(Object element, DiagramState presentation);

  String getNodeTooltip(T element);

  Object[] getNodeItems(T parent);
}
