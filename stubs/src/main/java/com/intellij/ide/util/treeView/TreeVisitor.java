// Stand-in for the IDE host's tree-builder visitor: visits nodes; true stops the walk.
package com.intellij.ide.util.treeView;

public interface TreeVisitor<T> {
  boolean visit(T node);
}
