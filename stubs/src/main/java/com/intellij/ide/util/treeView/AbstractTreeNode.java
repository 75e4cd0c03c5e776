// Stand-in for the IDE host's AbstractTreeNode: a node of a tree view over a value; its presentation is filled by
// updateImpl.
package com.intellij.ide.util.treeView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.project.Project;

import java.util.Collection;

public abstract class AbstractTreeNode<T> extends PresentableNodeDescriptor<AbstractTreeNode<T>> {
  protected final Project myProject;
  private final T myValue;

  protected AbstractTreeNode(Project project, T value) {
    myProject = project;
    myValue = value;
  }

  private AbstractTreeNode<?> myParent;

  @Override
  public AbstractTreeNode<T> getElement() {
    return this;
  }

  public AbstractTreeNode<?> getParent() {
    return myParent;
  }

  public void setParent(AbstractTreeNode<?> parent) {
    myParent = parent;
  }

  public boolean isAlwaysShowPlus() {
    return false;
  }

  public boolean isAlwaysLeaf() {
    return false;
  }

  /**
   * Always false here; the IDE's node asks its value when that value is navigable.
   */
  public boolean canNavigate() {
    return false;
  }

  public boolean canNavigateToSource() {
    return false;
  }

  public void navigate(boolean requestFocus) {
  }

  public boolean canRepresent(Object element) {
    return java.util.Objects.equals(element, getValue());
  }

  public com.intellij.openapi.vfs.VirtualFile getVirtualFile() {
    return null;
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
    // Builds a fresh presentation on every call, where the IDE's node keeps one and refreshes it
    // on update.
    PresentationData data = new PresentationData();
    update(data);
    return data;
  }

  public int getTypeSortWeight(boolean sortByType) {
    return 0;
  }
}
