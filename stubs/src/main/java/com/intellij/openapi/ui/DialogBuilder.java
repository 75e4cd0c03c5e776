// Stand-in for the IDE host's DialogBuilder: a dialog put together from parts; it reads as cancelled here.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;
import javax.swing.JComponent;

public class DialogBuilder {
  private JComponent myCenterPanel;
  private String myTitle;

  public DialogBuilder(Project project) {
  }

  public JComponent getCenterPanel() { return myCenterPanel; }

  public void setCenterPanel(JComponent panel) { myCenterPanel = panel; }

  public void setTitle(String title) { myTitle = title; }

  public void addOkAction() {
  }

  public void addCancelAction() {
  }

  public boolean showAndGet() {
    return false;
  }
}
