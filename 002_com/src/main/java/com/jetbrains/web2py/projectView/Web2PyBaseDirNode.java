/*
 * Rearranges the children of a project-view directory node to suit a web2py layout. When the
 * directory itself has a "gluon" child, the node lists a Web2PyLibDirNode for the same directory
 * first, then only its "applications" child. Otherwise the node keeps every child, and before each
 * child named "web2py" it inserts that child's "applications" subnodes.
 */
package com.jetbrains.web2py.projectView;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFileSystemItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Web2PyBaseDirNode extends PsiDirectoryNode {
  boolean baseAtWeb2Py;

  protected Web2PyBaseDirNode(Project project, PsiDirectory value, ViewSettings viewSettings) {
    super(project, value, viewSettings);
    // Set once in the constructor, so the node's child layout follows whether "gluon" existed when
    // the node was built.
    baseAtWeb2Py = value.getVirtualFile().findChild("gluon") != null;
  }

  public Collection<AbstractTreeNode> getChildrenImpl() {
    Collection<AbstractTreeNode> treeNodes = super.getChildrenImpl();
    // A null from the superclass is passed on as null rather than turned into an empty list.
    if (treeNodes == null) return null;
    List<AbstractTreeNode> newChildren = new ArrayList<AbstractTreeNode>();
    // The library node wraps this same directory, so the framework contents appear under it
    // instead of directly under this node.
    if (baseAtWeb2Py)
      newChildren.add(new Web2PyLibDirNode(myProject, (PsiDirectory)getValue(), getSettings()));
    for (AbstractTreeNode node: treeNodes) {
      Object value = node.getValue();
      if (baseAtWeb2Py) {
        // In web2py-root mode every child except "applications" is dropped here, because the
        // library node added above shows the rest.
        if (((PsiFileSystemItem)value).getName().equals("applications"))
          newChildren.add(node);
        continue;
      }
      if (value instanceof PsiFileSystemItem) {
        // For example, a child named "web2py" yields its "applications" subnode first, then the
        // "web2py" node itself, so applications become visible one level higher.
        if ("web2py".equals(((PsiFileSystemItem)value).getName()))
          addWeb2Py(newChildren, node);
        newChildren.add(node);
      }
      else {
        newChildren.add(node);
      }
    }
    return newChildren;
  }

  private static void addWeb2Py(List<AbstractTreeNode> newChildren, AbstractTreeNode node) {
    // Only direct children named "applications" are copied up; the original node still keeps all
    // of its children.
    Collection<AbstractTreeNode> children = node.getChildren();
    for (AbstractTreeNode n : children) {
      Object nodeValue = n.getValue();
      if (nodeValue instanceof PsiFileSystemItem && ((PsiFileSystemItem)nodeValue).getName().equals("applications")) {
        newChildren.add(n);
      }
    }
  }
}
