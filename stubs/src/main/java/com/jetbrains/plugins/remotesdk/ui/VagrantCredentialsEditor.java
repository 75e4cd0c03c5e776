// Stand-in for the remote-SDK plug-in's VagrantCredentialsEditor: the Vagrant folder and machine name fields.
package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.project.Project;
import com.intellij.remote.VagrantBasedCredentialsHolder;
import com.intellij.remote.VagrantSupport;
import com.intellij.ui.StatusPanel;
import com.intellij.util.ui.FormBuilder;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class VagrantCredentialsEditor {
  private final JTextField myFolderField = new JTextField(30);
  private final JTextField myMachineField = new JTextField(15);
  private final JPanel myPanel = FormBuilder.createFormBuilder()
    .addLabeledComponent("Vagrant instance folder:", myFolderField)
    .addLabeledComponent("Vagrant machine name:", myMachineField)
    .getPanel();

  public VagrantCredentialsEditor(VagrantSupport support, Project project, StatusPanel statusPanel) {
  }

  public JPanel getPanel() {
    return myPanel;
  }

  public void setAnchor(JComponent anchor) {
  }

  public void onSelected() {
  }

  /** What the fields hold; null when the folder is empty. */
  public VagrantBasedCredentialsHolder getVagrantCredentials() {
    String folder = myFolderField.getText().trim();
    return folder.isEmpty() ? null : new VagrantBasedCredentialsHolder(folder, myMachineField.getText().trim());
  }
}
