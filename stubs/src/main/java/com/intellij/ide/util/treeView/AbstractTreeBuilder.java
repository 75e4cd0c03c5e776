// Stand-in for the IDE host's AbstractTreeBuilder: fills a tree model from a structure, visits and selects nodes.
package com.intellij.ide.util.treeView;

import com.intellij.openapi.Disposable;
import com.intellij.ui.treeStructure.SimpleNode;
import com.intellij.ui.treeStructure.SimpleTree;
import com.intellij.ui.treeStructure.SimpleTreeStructure;
import java.util.Arrays;
import java.util.Comparator;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class AbstractTreeBuilder implements Disposable {
  private final SimpleTree myTree;
  private final DefaultTreeModel myModel;
  private final SimpleTreeStructure myStructure;
  private final Comparator<SimpleNode> myComparator;

  protected AbstractTreeBuilder(SimpleTree tree, DefaultTreeModel model, SimpleTreeStructure structure, Comparator<SimpleNode> comparator) {
    myTree = tree;
    myModel = model;
    myStructure = structure;
    myComparator = comparator;
  }

  public void initRootNode() {
    // Builds the whole node tree at once and synchronously from the structure, unlike the IDE's
    // builder, which fills nodes lazily as they are expanded.
    myModel.setRoot(build((SimpleNode)myStructure.getRootElement()));
  }

  private DefaultMutableTreeNode build(SimpleNode node) {
    DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(node);
    SimpleNode[] children = node.getChildren().clone();
    if (myComparator != null) Arrays.sort(children, myComparator);
    for (SimpleNode child : children) treeNode.add(build(child));
    return treeNode;
  }

  public <T> void accept(Class<T> type, TreeVisitor<T> visitor) {
    Object root = myModel.getRoot();
    if (root instanceof DefaultMutableTreeNode) {
      for (var e = ((DefaultMutableTreeNode)root).preorderEnumeration(); e.hasMoreElements(); ) {
        Object node = ((DefaultMutableTreeNode)e.nextElement()).getUserObject();
        if (type.isInstance(node) && visitor.visit(type.cast(node))) return;
      }
    }
  }

  public void select(Object element) {
    Object root = myModel.getRoot();
    for (var e = ((DefaultMutableTreeNode)root).preorderEnumeration(); e.hasMoreElements(); ) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
      if (node.getUserObject() == element) {
        myTree.setSelectionPath(new TreePath(node.getPath()));
        ((SimpleNode)element).handleSelection(myTree);
        return;
      }
    }
  }

  @Override
  public void dispose() {
  }
}
