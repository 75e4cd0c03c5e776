// Stand-in for the IDE host's PresentationData: text and icon of a tree node.
package com.intellij.ide.projectView;

import javax.swing.Icon;

/**
 * Only text, icon and coloured fragments are kept here, while the IDE host's class also holds a
 * tooltip and a location string.
 */
public class PresentationData {
  private String myText;
  private Icon myIcon;

  private final java.util.List<com.intellij.ide.util.treeView.PresentableNodeDescriptor.ColoredFragment> myColoredText = new java.util.ArrayList<>();

  public void addText(String text, com.intellij.ui.SimpleTextAttributes attributes) {
    addText(new com.intellij.ide.util.treeView.PresentableNodeDescriptor.ColoredFragment(text, attributes));
  }

  public void addText(com.intellij.ide.util.treeView.PresentableNodeDescriptor.ColoredFragment fragment) {
    myColoredText.add(fragment);
  }

  public java.util.List<com.intellij.ide.util.treeView.PresentableNodeDescriptor.ColoredFragment> getColoredText() {
    return myColoredText;
  }

  public void setPresentableText(String text) { myText = text; }
  public String getPresentableText() { return myText; }
  public void setIcon(Icon icon) { myIcon = icon; }
  public Icon getIcon() { return myIcon; }
}
