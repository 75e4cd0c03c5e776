// Stand-in for the IDE host's SimpleTreeBuilder: the tree builder for SimpleNode structures.
package com.intellij.ui.treeStructure;

import com.intellij.ide.util.treeView.AbstractTreeBuilder;
import java.util.Comparator;
import javax.swing.tree.DefaultTreeModel;

public class SimpleTreeBuilder extends AbstractTreeBuilder {
  public SimpleTreeBuilder(SimpleTree tree, DefaultTreeModel model, SimpleTreeStructure structure, Comparator<SimpleNode> comparator) {
    super(tree, model, structure, comparator);
  }
}
