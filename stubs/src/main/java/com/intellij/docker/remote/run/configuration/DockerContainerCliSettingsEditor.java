// Stand-in for the Docker plug-in's DockerContainerCliSettingsEditor: the container settings of a run configuration
// as "docker run" options (-p HOST:CONTAINER, -v HOST:CONTAINER, -P, --network NAME), kept in its copyable user data.
package com.intellij.docker.remote.run.configuration;

import com.intellij.docker.agent.settings.DockerPortBindingImpl;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.util.ui.FormBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DockerContainerCliSettingsEditor<S extends UserDataHolderBase> extends SettingsEditor<S> {
  private final Project myProject;
  private final Function<S, RemoteServer<?>> myServerProvider;
  private final JLabel myServer = new JLabel();
  private final JTextField myRunOptions = new JTextField();

  public DockerContainerCliSettingsEditor(Project project, Function<S, RemoteServer<?>> serverProvider) {
    myProject = project;
    myServerProvider = serverProvider;
  }

  @Override
  protected JComponent createEditor() {
    return new FormBuilder().addLabeledComponent("Server:", myServer).addLabeledComponent("Run options:", myRunOptions).getPanel();
  }

  @Override
  protected void resetEditorFrom(S s) {
    RemoteServer<?> server = myServerProvider.apply(s);
    myServer.setText(server == null ? "" : server.getName());
    DockerContainerSettings settings = s.getCopyableUserData(DockerContainerSettings.KEY);
    List<String> options = new ArrayList<>();
    if (settings != null) {
      for (DockerPortBindingImpl port : settings.getPortBindings()) options.add("-p " + port.getHostPort() + ":" + port.getContainerPort());
      for (DockerVolumeBindingImpl volume : settings.getVolumeBindings()) options.add("-v " + volume.getHostPath() + ":" + volume.getContainerPath());
      if (settings.isPublishAllPorts()) options.add("-P");
      if (!settings.getNetworkMode().isEmpty()) options.add("--network " + settings.getNetworkMode());
    }
    myRunOptions.setText(String.join(" ", options));
  }

  @Override
  protected void applyEditorTo(S s) {
    DockerContainerSettings settings = new DockerContainerSettings();
    String[] options = ParametersList.parse(myRunOptions.getText());
    for (int i = 0; i < options.length; i++) {
      String option = options[i];
      if (option.equals("-P")) settings.setPublishAllPorts(true);
      else if (i + 1 < options.length && option.equals("--network")) settings.setNetworkMode(options[++i]);
      else if (i + 1 < options.length && (option.equals("-p") || option.equals("-v"))) {
        String value = options[++i];
        int colon = value.lastIndexOf(':');
        if (option.equals("-v")) {
          settings.getVolumeBindings().add(new DockerVolumeBindingImpl(value.substring(colon + 1), value.substring(0, colon), false));
        }
        else {
          DockerPortBindingImpl port = new DockerPortBindingImpl();
          port.setHostPort(Integer.parseInt(value.substring(0, colon)));
          port.setContainerPort(Integer.parseInt(value.substring(colon + 1)));
          settings.getPortBindings().add(port);
        }
      }
    }
    s.putCopyableUserData(DockerContainerSettings.KEY, settings);
  }
}
