/*
 * Turns stored Docker Compose connection credentials into a Compose target configuration.
 * tryConvert passes only Compose credential holders on to convert. convert resolves the named
 * Docker server, then copies the compose file paths and the service name into a new configuration.
 */
package com.jetbrains.python.docker.compose.target

import com.intellij.docker.DockerCloudType
import com.intellij.docker.remote.DockerComposeCredentialsHolder
import com.intellij.docker.remote.compose.target.DockerComposeTargetEnvironmentConfiguration
import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.remote.RemoteConnectionCredentialsWrapper
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.jetbrains.python.run.target.ConnectionCredentialsToTargetConfigurationConverter
import org.jetbrains.annotations.ApiStatus

/**
 * Derives a [DockerComposeTargetEnvironmentConfiguration] from the Docker Compose credentials held by a
 * [RemoteConnectionCredentialsWrapper]. Returns null for other credentials or when the Docker server is not found.
 */
@ApiStatus.Internal
class DockerComposeCredentialsToTargetConfigurationConverter : ConnectionCredentialsToTargetConfigurationConverter {
  override fun tryConvert(connectionCredentials: RemoteConnectionCredentialsWrapper): TargetEnvironmentConfiguration? {
    return when (val holder = connectionCredentials.credentials) {
      is DockerComposeCredentialsHolder -> convert(holder)
      else -> null
    }
  }

  private fun convert(holder: DockerComposeCredentialsHolder): DockerComposeTargetEnvironmentConfiguration? {
    // The server is looked up by the holder's account name among Docker cloud servers. A missing
    // server makes the result null, so no half-filled configuration is returned.
    val server = RemoteServersManager.getInstance().findByName(holder.accountName,
                                                               DockerCloudType.getInstance()) ?: return null
    return DockerComposeTargetEnvironmentConfiguration().also {
      it.dockerServer = server
      it.setConfigurationFiles(holder.composeFilePaths)
      it.setServiceName(holder.composeServiceName)
    }
  }
}
