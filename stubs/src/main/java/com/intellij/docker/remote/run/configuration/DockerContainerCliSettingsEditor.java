// Stand-in for the Docker plug-in's DockerContainerCliSettingsEditor: the container settings of a run configuration
// as "docker run" options (-p [[IP:]HOST:]CONTAINER, -v HOST:CONTAINER[:ro], -e NAME=VALUE, -P, --network NAME), kept in
// its copyable user data.
package com.intellij.docker.remote.run.configuration;

import com.intellij.docker.agent.settings.DockerPortBindingImpl;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.openapi.options.ConfigurationException;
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
      for (DockerPortBindingImpl port : settings.getPortBindings()) {
        options.add("-p " + (port.getHostPort() == 0 && port.getHostIp() == null ? String.valueOf(port.getContainerPort()) : port.toString()));
      }
      for (DockerVolumeBindingImpl volume : settings.getVolumeBindings()) options.add("-v " + volume);
      settings.getEnvVars().forEach((name, value) -> options.add("-e " + name + "=" + value));
      if (settings.isPublishAllPorts()) options.add("-P");
      if (!settings.getNetworkMode().isEmpty()) options.add("--network " + settings.getNetworkMode());
    }
    myRunOptions.setText(String.join(" ", options));
  }

  @Override
  protected void applyEditorTo(S s) throws ConfigurationException {
    DockerContainerSettings settings = new DockerContainerSettings();
    String[] options = ParametersList.parse(myRunOptions.getText());
    for (int i = 0; i < options.length; i++) {
      String option = options[i];
      if (option.equals("-P")) settings.setPublishAllPorts(true);
      else if (i + 1 < options.length && option.equals("--network")) settings.setNetworkMode(options[++i]);
      else if (i + 1 < options.length && option.equals("-e")) {
        String[] variable = options[++i].split("=", 2);
        settings.getEnvVars().put(variable[0], variable.length > 1 ? variable[1] : "");
      }
      else if (i + 1 < options.length && option.equals("-v")) {
        String value = options[++i];
        boolean readOnly = value.endsWith(":ro");
        if (readOnly || value.endsWith(":rw")) value = value.substring(0, value.length() - 3);
        int colon = value.lastIndexOf(':');
        settings.getVolumeBindings().add(new DockerVolumeBindingImpl(value.substring(colon + 1), colon < 0 ? "" : value.substring(0, colon), readOnly));
      }
      else if (i + 1 < options.length && option.equals("-p")) {
        // CONTAINER, HOST:CONTAINER or IP:[HOST]:CONTAINER; no host port is 0 (the engine picks one)
        String[] parts = options[++i].split(":", -1);
        DockerPortBindingImpl port = new DockerPortBindingImpl();
        if (parts.length > 2) port.setHostIp(parts[0]);
        try {
          if (parts.length > 1 && !parts[parts.length - 2].isEmpty()) port.setHostPort(Integer.parseInt(parts[parts.length - 2]));
          port.setContainerPort(Integer.parseInt(parts[parts.length - 1]));
        }
        catch (NumberFormatException e) {
          throw new ConfigurationException("Invalid port binding: " + options[i]);
        }
        settings.getPortBindings().add(port);
      }
    }
    s.putCopyableUserData(DockerContainerSettings.KEY, settings);
  }
}
