// Stand-in for the IDE host's PresentationData: text and icon of a tree node.
package com.intellij.ide.projectView;

import javax.swing.Icon;

public class PresentationData {
  private String myText;
  private Icon myIcon;

  public void setPresentableText(String text) { myText = text; }
  public String getPresentableText() { return myText; }
  public void setIcon(Icon icon) { myIcon = icon; }
  public Icon getIcon() { return myIcon; }
}
