// Stand-in for the IDE host's AbstractTreeNode: a node of a tree view over a value; its presentation is filled by
// updateImpl.
package com.intellij.ide.util.treeView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.project.Project;

import java.util.Collection;

public abstract class AbstractTreeNode<T> {
  protected final Project myProject;
  private final T myValue;

  protected AbstractTreeNode(Project project, T value) {
    myProject = project;
    myValue = value;
  }

  public T getValue() {
    return myValue;
  }

  public Project getProject() {
    return myProject;
  }

  public abstract Collection<? extends AbstractTreeNode> getChildren();

  protected abstract void update(PresentationData presentation);

  /** The presentation as the tree shows it. */
  public PresentationData getPresentation() {
    PresentationData data = new PresentationData();
    update(data);
    return data;
  }

  public int getTypeSortWeight(boolean sortByType) {
    return 0;
  }
}
