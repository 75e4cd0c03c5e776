/*
 * Keeps Docker container settings on each Python run configuration as copyable user data, saves
 * and restores them with the configuration's XML, and hands a per-launch copy to the command line.
 * readExternal deserializes the settings, upgrades them with the project and stores them;
 * writeExternal writes them back only when present. patchCommandLine always leaves settings on the
 * command line, built from the configuration's settings or from project defaults, with any port
 * bindings already on the command line appended.
 */
package com.jetbrains.python.docker.run;

import com.intellij.docker.agent.settings.DockerPortBindingImpl;
import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.util.xmlb.XmlSerializer;
import com.jetbrains.python.docker.PyDockerBundle;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;
import com.jetbrains.python.run.PythonRunConfigurationExtension;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DockerContainerSettingsRunConfigurationExtension extends PythonRunConfigurationExtension {
  public static final String SERIALIZATION_ID = "DockerContainerSettingsRunConfigurationExtension";

  @NotNull
  @Override
  protected String getSerializationId() {
    return SERIALIZATION_ID;
  }

  @Override
  protected void readExternal(@NotNull AbstractPythonRunConfiguration runConfiguration, @NotNull Element element)
    throws InvalidDataException {
    final DockerContainerSettings settings = XmlSerializer.deserialize(element, DockerContainerSettings.class);
    // Upgraded before being stored, so writeExternal and patchCommandLine only ever see the
    // upgraded form.
    DockerContainerSettings.upgradeSettings(runConfiguration.getProject(), settings, 2);
    runConfiguration.putCopyableUserData(DockerContainerSettings.KEY, settings);
  }

  @Override
  protected void writeExternal(@NotNull AbstractPythonRunConfiguration runConfiguration, @NotNull Element element) {
    final DockerContainerSettings settings = runConfiguration.getCopyableUserData(DockerContainerSettings.KEY);
    // Without settings nothing is written and the element stays untouched.
    if (settings != null) {
      XmlSerializer.serializeInto(settings, element);
    }
  }

  @Nullable
  @Override
  protected  String getEditorTitle() {
    return PyDockerBundle.message("docker.interpreter.settings.editor.title");
  }

  @Override
  public boolean isApplicableFor(@NotNull AbstractPythonRunConfiguration configuration) {
    return true;
  }

  @Override
  public boolean isEnabledFor(@NotNull AbstractPythonRunConfiguration applicableConfiguration, @Nullable RunnerSettings runnerSettings) {
    return true;
  }

  @Override
  protected void patchCommandLine(@NotNull AbstractPythonRunConfiguration configuration,
                                  @Nullable RunnerSettings runnerSettings,
                                  @NotNull GeneralCommandLine cmdLine,
                                  @NotNull String runnerId) {
    final DockerContainerSettings runConfigurationSettings = configuration.getCopyableUserData(DockerContainerSettings.KEY);
    final DockerContainerSettings cmdLineSettings = cmdLine.getUserData(DockerContainerSettings.KEY);
    final DockerContainerSettings data;

    if (runConfigurationSettings != null) {
      // The merge below mutates this clone, not the object kept on the configuration, so bindings
      // from one launch do not pile up in the saved settings.
      data = runConfigurationSettings.clone();
      if (cmdLineSettings != null)
        mergePortBindings(data, cmdLineSettings);
    }
    else if (cmdLineSettings != null) {
      data = DockerContainerSettings.defaultSettings(configuration.getProject(), 2);
      mergePortBindings(data, cmdLineSettings);
    }
    else {
      data = DockerContainerSettings.defaultSettings(configuration.getProject(), 2);
    }
    // Replaces whatever the command line carried; its earlier port bindings survive only through
    // the merge above.
    cmdLine.putUserData(DockerContainerSettings.KEY, data);
  }

  /**
   * Appends a copy of every binding of settings to data, with no duplicate check: data with 1
   * binding merged with settings holding 2 ends with 3.
   */
  private static void mergePortBindings(@NotNull DockerContainerSettings data, @NotNull DockerContainerSettings settings) {
    for (DockerPortBindingImpl binding : settings.getPortBindings()) {
      // A fresh list is built before adding, so the list returned by getPortBindings is never
      // changed in place.
      List<DockerPortBindingImpl> bindings = new ArrayList<>(data.getPortBindings());
      bindings.add(new DockerPortBindingImpl(binding));
      data.setPortBindings(bindings);
    }
  }
}
