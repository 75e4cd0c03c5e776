/*
 * Offers a Docker container CLI settings editor for Python run configurations whose selected SDK
 * carries Docker credentials. The SDK is found from the configuration's SDK home path, its
 * additional data must be RemoteSdkAdditionalData, and credentials are extracted from that.
 * accepts returns this factory only when the python.use.targets.api registry flag is off and
 * credentials exist; createEditor then builds the editor with a function that resolves the Docker
 * server from the credentials' account name.
 */
package com.jetbrains.python.docker.run;

import com.intellij.docker.DockerCloudType;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.docker.remote.run.configuration.DockerContainerCliSettingsEditor;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;
import com.jetbrains.python.run.PyRunConfigurationEditorExtension;
import com.jetbrains.python.run.PyRunConfigurationEditorFactory;
import com.jetbrains.python.sdk.PythonSdkUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyRunConfigurationDockerSettingsEditorExtension implements PyRunConfigurationEditorExtension, PyRunConfigurationEditorFactory {

  @Override
  public @Nullable PyRunConfigurationEditorFactory accepts(@NotNull AbstractPythonRunConfiguration<?> configuration) {
    // Parsed as (flag || no credentials) ? null : this, so either condition alone disables the
    // editor.
    return Registry.is("python.use.targets.api") || tryGetDockerCredentials(configuration) == null ? null : this;
  }

  @Override
  public @NotNull SettingsEditor<AbstractPythonRunConfiguration<?>> createEditor(@NotNull AbstractPythonRunConfiguration<?> configuration) {
    DockerCredentialsHolder credentials = tryGetDockerCredentials(configuration);
    if (credentials == null) {
      // Reached only when createEditor is called for a configuration accepts would reject.
      throw new IllegalArgumentException("Python Remote SDK of configuration " + configuration + " is not Docker based");
    }
    // The server lookup re-reads credentials from the configuration given to the editor each time,
    // so it follows later SDK changes.
    return new DockerContainerCliSettingsEditor<>(configuration.getProject(), c -> tryGetServer(c));
  }

  private static @Nullable RemoteServer<?> tryGetServer(@NotNull AbstractPythonRunConfiguration<?> s) {
    DockerCredentialsHolder credentials = tryGetDockerCredentials(s);
    if (credentials != null) {
      String accountName = credentials.getAccountName();
      // A null or empty account name skips the lookup and yields null.
      if (StringUtil.isNotEmpty(accountName)) {
        return RemoteServersManager.getInstance().findByName(accountName, DockerCloudType.getInstance());
      }
    }
    return null;
  }

  public static @Nullable DockerCredentialsHolder tryGetDockerCredentials(@NotNull AbstractPythonRunConfiguration<?> configuration) {
    return DockerCredentialsHolder.tryGetDockerCredentials(getRemoteSdkAdditionalData(configuration));
  }

  private static @Nullable RemoteSdkAdditionalData<?> getRemoteSdkAdditionalData(@NotNull AbstractPythonRunConfiguration<?> configuration) {
    Sdk sdk = getSdkSelected(configuration);
    // Yields null when no SDK matches the home path or the SDK is not remote.
    if (sdk != null && sdk.getSdkAdditionalData() instanceof RemoteSdkAdditionalData) {
      return (RemoteSdkAdditionalData<?>)sdk.getSdkAdditionalData();
    }
    return null;
  }

  private static @Nullable Sdk getSdkSelected(@NotNull AbstractPythonRunConfiguration<?> configuration) {
    return PythonSdkUtil.findSdkByPath(configuration.getSdkHome());
  }
}
