// Stand-in for the IDE host's SimpleNode: a tree node with children, a presentation and a weight for sorting.
package com.intellij.ui.treeStructure;

import com.intellij.ide.projectView.PresentationData;
import java.awt.event.InputEvent;

public abstract class SimpleNode {
  public static final SimpleNode[] NO_CHILDREN = new SimpleNode[0];
  private final SimpleNode myParent;
  private final PresentationData myPresentation = new PresentationData();

  protected SimpleNode() {
    this(null);
  }

  protected SimpleNode(SimpleNode parent) {
    myParent = parent;
  }

  public abstract SimpleNode[] getChildren();

  public SimpleNode getParent() {
    return myParent;
  }

  protected void update(PresentationData presentation) {
  }

  public PresentationData getPresentation() {
    update(myPresentation);
    return myPresentation;
  }

  public int getWeight() {
    return 10;
  }

  public void handleSelection(SimpleTree tree) {
  }

  public void handleDoubleClickOrEnter(SimpleTree tree, InputEvent inputEvent) {
  }

  @Override
  public String toString() {
    String text = getPresentation().getPresentableText();
    return text == null ? super.toString() : text;
  }
}
