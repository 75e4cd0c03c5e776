/*
 * Shows a web2py root directory as a "Web2py Library" entry with the platform library icon. It
 * lists every child except the one named "applications", which Web2PyBaseDirNode places beside it.
 */
package com.jetbrains.web2py.projectView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.util.PlatformIcons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Web2PyLibDirNode extends PsiDirectoryNode {
  protected Web2PyLibDirNode(Project project, PsiDirectory value, ViewSettings viewSettings) {
    super(project, value, viewSettings);
  }

  protected void updateImpl(PresentationData data) {
    data.setPresentableText("Web2py Library");
    data.setIcon(PlatformIcons.LIBRARY_ICON);
  }

  public Collection<AbstractTreeNode> getChildrenImpl() {
    Collection<AbstractTreeNode> treeNodes = super.getChildrenImpl();
    // A null from the superclass is passed on as null instead of becoming an empty list.
    if (treeNodes == null) return null;
    List<AbstractTreeNode> newChildren = new ArrayList<AbstractTreeNode>();
    for (AbstractTreeNode node: treeNodes) {
      Object value = node.getValue();
      if (value instanceof PsiFileSystemItem) {
        String name = ((PsiFileSystemItem)value).getName();
        // Only file-system items are filtered by name, so children with any other kind of value
        // are always kept.
        if (! "applications".equals(name))
           newChildren.add(node);
      }
      else {
        newChildren.add(node);
      }
    }
    return newChildren;
  }

  @Override
  public int getTypeSortWeight(boolean sortByType) {
    // Returns the same constant weight whether or not sorting by type is on, instead of the weight
    // a plain directory node would report.
    return 0;
  }
}
