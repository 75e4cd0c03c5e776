// Stand-in for the IDE host's AnAction: a template presentation, update and actionPerformed.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public abstract class AnAction {
  private final Presentation myTemplatePresentation = new Presentation();

  public AnAction() {
  }

  public AnAction(String text) {
    myTemplatePresentation.setText(text);
  }

  public AnAction(String text, String description, Icon icon) {
    myTemplatePresentation.setText(text);
    myTemplatePresentation.setDescription(description);
    myTemplatePresentation.setIcon(icon);
  }

  /**
   * The supplier is read once, here, whereas the IDE keeps it and asks it again for the current
   * text.
   */
  public AnAction(java.util.function.Supplier<String> dynamicText, Icon icon) {
    myTemplatePresentation.setText(dynamicText.get());
    myTemplatePresentation.setIcon(icon);
  }

  public final Presentation getTemplatePresentation() {
    return myTemplatePresentation;
  }

  public final String getTemplateText() {
    return myTemplatePresentation.getText();
  }

  public void update(AnActionEvent e) {
  }

  public abstract void actionPerformed(AnActionEvent e);

  public ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }
}
