// Stand-in for the host Python plug-in's ManualPathEntryDialog: asks the user to type a path.
package com.jetbrains.python.ui.targetPathEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class ManualPathEntryDialog extends DialogWrapper {
  private final JTextField myField = new JTextField(30);

  public ManualPathEntryDialog(Project project) {
    super(project);
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    return myField;
  }

  public String getPath() {
    return myField.getText();
  }
}
