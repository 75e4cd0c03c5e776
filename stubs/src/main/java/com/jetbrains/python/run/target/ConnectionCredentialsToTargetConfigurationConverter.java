// Stand-in for the host Python plug-in's ConnectionCredentialsToTargetConfigurationConverter: legacy credentials to a
// target configuration (null when this converter does not handle them).
package com.jetbrains.python.run.target;

import com.intellij.execution.target.TargetEnvironmentConfiguration;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.remote.RemoteConnectionCredentialsWrapper;

public interface ConnectionCredentialsToTargetConfigurationConverter {
  ExtensionPointName<ConnectionCredentialsToTargetConfigurationConverter> EP_NAME =
    ExtensionPointName.create("Pythonid.connectionCredentialsToTargetConfigurationConverter");

  TargetEnvironmentConfiguration tryConvert(RemoteConnectionCredentialsWrapper connectionCredentials);
}
