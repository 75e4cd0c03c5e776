// Stand-in for the IDE host's PsiDirectoryNode: a folder in the project view; its children are nodes of its
// sub-folders and files.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PsiDirectoryNode extends AbstractTreeNode<PsiDirectory> {
  private final ViewSettings mySettings;

  public PsiDirectoryNode(Project project, PsiDirectory value, ViewSettings viewSettings) {
    super(project, value);
    mySettings = viewSettings;
  }

  public ViewSettings getSettings() {
    return mySettings;
  }

  public Collection<AbstractTreeNode> getChildrenImpl() {
    List<AbstractTreeNode> children = new ArrayList<>();
    // Every child folder and file becomes a node here, with the settings unused, while the IDE
    // host lets the view settings hide or merge nodes.
    for (PsiElement child : getValue().getChildren()) {
      if (child instanceof PsiDirectory) children.add(new PsiDirectoryNode(myProject, (PsiDirectory)child, mySettings));
      else if (child instanceof PsiFile) children.add(new PsiFileNode(myProject, (PsiFile)child, mySettings));
    }
    return children;
  }

  @Override
  public final Collection<AbstractTreeNode> getChildren() {
    return getChildrenImpl();
  }

  @Override
  protected final void update(PresentationData data) {
    updateImpl(data);
  }

  protected void updateImpl(PresentationData data) {
    data.setPresentableText(getValue().getName());
  }
}
