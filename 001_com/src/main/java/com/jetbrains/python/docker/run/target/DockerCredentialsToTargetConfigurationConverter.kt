/*
 * Turns a remote connection's Docker credentials into a Docker target environment configuration.
 * Any other kind of credentials gives null. tryConvert checks the type of the wrapped credentials
 * and passes Docker ones to convert. convert copies the account name into the server name and sets
 * the image name as the tag to pull.
 */
package com.jetbrains.python.docker.run.target

import com.intellij.docker.remote.DockerCredentialsHolder
import com.intellij.docker.remote.run.target.configuration.DockerTargetEnvironmentConfiguration
import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.remote.RemoteConnectionCredentialsWrapper
import com.jetbrains.python.run.target.ConnectionCredentialsToTargetConfigurationConverter
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class DockerCredentialsToTargetConfigurationConverter : ConnectionCredentialsToTargetConfigurationConverter {

  /**
   * Returns null unless the wrapped credentials are a DockerCredentialsHolder.
   */
  override fun tryConvert(connectionCredentials: RemoteConnectionCredentialsWrapper): TargetEnvironmentConfiguration? {
    val remoteCredentials = connectionCredentials.credentials
    return when (remoteCredentials) {
      is DockerCredentialsHolder -> convert(remoteCredentials)
      else -> null
    }
  }

  private fun convert(holder: DockerCredentialsHolder): DockerTargetEnvironmentConfiguration {
    val configuration = DockerTargetEnvironmentConfiguration()
    configuration.values.dockerServerName = holder.accountName
    // Setting this to false selects pulling over building, so the tag set on the next line is what
    // names the image.
    configuration.values.isBuildNotPull = false
    configuration.values.pullImageConfig.tagToPull = holder.imageName
    return configuration
  }
}
