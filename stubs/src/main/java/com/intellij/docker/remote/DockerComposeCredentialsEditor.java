// Stand-in for the Docker plug-in's DockerComposeCredentialsEditor: the server, Compose files and service fields of a
// Compose interpreter.
package com.intellij.docker.remote;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.remote.ext.CredentialsEditor;
import com.intellij.ui.StatusPanel;
import com.intellij.util.ui.FormBuilder;
import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.Supplier;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DockerComposeCredentialsEditor implements CredentialsEditor<DockerComposeCredentialsHolder> {
  private final JTextField myServer = new JTextField("Docker");
  private final JTextField myFiles = new JTextField("docker-compose.yml");
  private final JTextField myService = new JTextField();
  private final JPanel myPanel = new FormBuilder().addLabeledComponent("Server:", myServer)
    .addLabeledComponent("Configuration files:", myFiles).addLabeledComponent("Service:", myService).getPanel();

  public DockerComposeCredentialsEditor(Project project, Module module, DockerEditableCredentialsContribution languageContributor, StatusPanel statusPanel) {
  }

  @Override public String getName() { return "Docker Compose"; }

  @Override public JPanel getMainPanel() { return myPanel; }

  @Override public void onSelected() { }

  @Override
  public ValidationInfo validate() {
    return myService.getText().isBlank() ? new ValidationInfo("Service is not specified", myService) : null;
  }

  @Override public String validateFinal(Supplier<?> supplier, Consumer<String> helpersPathUpdateCallback) { return null; }

  @Override
  public void saveCredentials(DockerComposeCredentialsHolder credentials) {
    credentials.setAccountName(myServer.getText());
    credentials.setComposeFilePaths(Arrays.asList(myFiles.getText().trim().split("\\s*;\\s*")));
    credentials.setComposeServiceName(myService.getText());
  }

  @Override
  public void init(DockerComposeCredentialsHolder credentials) {
    myServer.setText(credentials.getAccountName());
    myFiles.setText(String.join(";", credentials.getComposeFilePaths()));
    myService.setText(credentials.getComposeServiceName());
  }
}
