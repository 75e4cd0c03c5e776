// Stand-in for the IDE host's SimpleTreeStructure: a tree of SimpleNodes under a root element.
package com.intellij.ui.treeStructure;

public abstract class SimpleTreeStructure {
  public abstract Object getRootElement();

  public Object[] getChildElements(Object element) {
    return ((SimpleNode)element).getChildren();
  }
}
