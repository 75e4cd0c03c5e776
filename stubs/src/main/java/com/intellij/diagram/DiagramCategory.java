// Stand-in for the host diagrams plug-in's DiagramCategory: a group of node members (methods, fields ...).
package com.intellij.diagram;

import javax.swing.Icon;

public class DiagramCategory {
  private final String myName;
  private final Icon myIcon;

  public DiagramCategory(String name, Icon icon) {
    myName = name;
    myIcon = icon;
  }

  public String getName() {
    return myName;
  }

  public Icon getIcon() {
    return myIcon;
  }
}
