// Stand-in for the IDE host's SimpleTree: a JTree over SimpleNodes.
package com.intellij.ui.treeStructure;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class SimpleTree extends JTree {
  private final DefaultTreeModel myModel = new DefaultTreeModel(new DefaultMutableTreeNode());

  public SimpleTree() {
    setModel(myModel);
  }

  public DefaultTreeModel getBuilderModel() {
    return myModel;
  }

  public void setMinSizeInRows(int rows) {
    setVisibleRowCount(rows);
  }
}
