// Stand-in for the remote-SDK plug-in's SshConnectionProvider: contributes targets to "Start SSH Session".
package com.jetbrains.plugins.remotesdk;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteConnectionType;
import com.intellij.remote.RemoteConnector;
import java.util.Collection;

public interface SshConnectionProvider {
  ExtensionPointName<SshConnectionProvider> EP_NAME = ExtensionPointName.create("com.jetbrains.plugins.remotesdk.sshConnectionProvider");

  Collection<? extends RemoteConnector> collectRemoteConnectors();

  RemoteConnector getRemoteConnector(RemoteConnectionType type, String id, Project project, Module module);

  String getSettingCreationDescription();

  String getRadioButtonDescription();

  RemoteConnectionType getTypeForConfigurable();
}
