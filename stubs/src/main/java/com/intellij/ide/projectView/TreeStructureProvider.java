// Stand-in for the IDE host's TreeStructureProvider (extension point treeStructureProvider): changes the children
// the project view shows under a node.
package com.intellij.ide.projectView;

import com.intellij.ide.util.treeView.AbstractTreeNode;

import java.util.Collection;

public interface TreeStructureProvider {
  Collection<AbstractTreeNode> modify(AbstractTreeNode parent, Collection<AbstractTreeNode> children, ViewSettings settings);
}
