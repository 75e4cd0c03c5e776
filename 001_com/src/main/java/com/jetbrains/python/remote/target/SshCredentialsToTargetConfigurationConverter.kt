/*
 * Turns remote connection credentials into a target environment configuration where it can. Web
 * deployment credentials become a web deployment configuration that points to the same web server
 * configuration by its ID. Plain remote credentials holders are logged as an error and return
 * null, and so does every other credentials type.
 */
package com.jetbrains.python.remote.target

import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.remote.RemoteConnectionCredentialsWrapper
import com.intellij.remote.RemoteCredentialsHolder
import com.intellij.remote.WebDeploymentCredentialsHolder
import com.jetbrains.plugins.remotesdk.target.webDeployment.WebDeploymentTargetEnvironmentConfiguration
import com.jetbrains.python.run.target.ConnectionCredentialsToTargetConfigurationConverter
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class SshCredentialsToTargetConfigurationConverter : ConnectionCredentialsToTargetConfigurationConverter {
  override fun tryConvert(
    connectionCredentials: RemoteConnectionCredentialsWrapper,
  ): TargetEnvironmentConfiguration? {
    val credentials = connectionCredentials.credentials
    return when {
      // This branch is checked before the web deployment one, so an object that is both types
      // takes the error path.
      credentials is RemoteCredentialsHolder -> {
        thisLogger().error("Converting legacy `RemoteCredentialsHolder` with `SshCredentialsType` to target configuration is not supported")
        null
      }
      credentials is WebDeploymentCredentialsHolder -> {
        // A fresh state object is filled with the web server config ID and then loaded into a new
        // configuration, so the result starts from that state.
        val webDeploymentConfigurationState = WebDeploymentTargetEnvironmentConfiguration.MyState().apply {
          this.setWebServerConfigId(credentials.webServerConfigId)
        }
        WebDeploymentTargetEnvironmentConfiguration().apply { this.loadState(webDeploymentConfigurationState) }
      }
      else -> null
    }
  }
}
