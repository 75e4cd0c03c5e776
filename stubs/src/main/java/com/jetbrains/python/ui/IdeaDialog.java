// Stand-in for the host Python plug-in's IdeaDialog: only what this plug-in calls.
package com.jetbrains.python.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import javax.swing.JComponent;

public abstract class IdeaDialog extends DialogWrapper {
  protected IdeaDialog(Project project) {
    super(project);
  }

  /** The host validates again when the component changes; the stand-in validates on OK. */
  protected void addUpdater(JComponent component) {
  }
}
