// Stand-in for the IDE host's SyntheticFileSystemItem: only what this plug-in calls.
package com.intellij.psi.impl;

public abstract class SyntheticFileSystemItem implements com.intellij.psi.PsiFileSystemItem {
  protected final com.intellij.openapi.project.Project myProject;

  protected SyntheticFileSystemItem(com.intellij.openapi.project.Project project) {
    myProject = project;
  }

  protected static boolean processFileSystemItem(com.intellij.psi.search.PsiElementProcessor<com.intellij.psi.PsiFileSystemItem> processor,
                                                 com.intellij.psi.PsiFileSystemItem item) {
    return processor.execute(item);
  }

  @Override
  public com.intellij.openapi.project.Project getProject() {
    return myProject;
  }

  @Override
  public com.intellij.lang.ASTNode getNode() {
    return null;
  }

  @Override
  public com.intellij.psi.PsiElement[] getChildren() {
    java.util.List<com.intellij.psi.PsiElement> children = new java.util.ArrayList<>();
    processChildren(item -> children.add(item));
    return children.toArray(com.intellij.psi.PsiElement.EMPTY_ARRAY);
  }

  @Override
  public abstract boolean processChildren(com.intellij.psi.search.PsiElementProcessor<com.intellij.psi.PsiFileSystemItem> processor);

  public boolean isValid() {
    return true;
  }

  public boolean isDirectory() {
    return false;
  }

  public com.intellij.psi.PsiElement getNavigationElement() {
    return this;
  }

  /**
   * Keeps the name and returns this; the IDE's SyntheticFileSystemItem throws
   * IncorrectOperationException here.
   */
  public com.intellij.psi.PsiElement setName(String name) {
    return this;
  }

  /**
   * Accepts every name; the IDE's class throws IncorrectOperationException.
   */
  public void checkSetName(String name) {
  }

  public boolean isEquivalentTo(com.intellij.psi.PsiElement another) {
    return this == another;
  }
}
