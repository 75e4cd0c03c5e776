// Stand-in for the Docker plug-in's DockerCredentialsEditor: the server and image fields of a Docker interpreter.
package com.intellij.docker.remote;

import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.remote.ext.CredentialsEditor;
import com.intellij.ui.StatusPanel;
import com.intellij.util.ui.FormBuilder;
import java.util.function.Consumer;
import java.util.function.Supplier;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DockerCredentialsEditor implements CredentialsEditor<DockerCredentialsHolder> {
  private final JTextField myServer = new JTextField("Docker");
  private final JTextField myImage = new JTextField();
  private final JPanel myPanel = new FormBuilder().addLabeledComponent("Server:", myServer).addLabeledComponent("Image name:", myImage).getPanel();

  public DockerCredentialsEditor(DockerEditableCredentialsContribution languageContributor, StatusPanel statusPanel) {
  }

  @Override public String getName() { return "Docker"; }

  @Override public JPanel getMainPanel() { return myPanel; }

  @Override public void onSelected() { }

  @Override
  public ValidationInfo validate() {
    return myImage.getText().isBlank() ? new ValidationInfo("Image name is empty", myImage) : null;
  }

  @Override public String validateFinal(Supplier<?> supplier, Consumer<String> helpersPathUpdateCallback) { return null; }

  @Override
  public void saveCredentials(DockerCredentialsHolder credentials) {
    credentials.setAccountName(myServer.getText());
    credentials.setImageName(myImage.getText());
  }

  @Override
  public void init(DockerCredentialsHolder credentials) {
    myServer.setText(credentials.getAccountName());
    myImage.setText(credentials.getImageName());
  }
}
