// Stand-in for the IDE host's NodeDescriptor: what a tree shows for one element.
package com.intellij.ide.util.treeView;

public abstract class NodeDescriptor<E> {
  public abstract E getElement();
}
