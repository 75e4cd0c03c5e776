/*
 * Offers the Docker Compose settings editor for Python run configurations whose selected SDK
 * connects through Docker Compose. The SDK is found from the configuration's sdkHome, and its
 * remote data is dispatched by connection type. Only the Docker Compose case stores credentials
 * into a Ref. accepts returns this factory only when the python.use.targets.api registry flag is
 * off and such credentials exist. createEditor repeats the credentials check and rejects any other
 * configuration.
 */
package com.jetbrains.python.docker.compose.run

import com.intellij.docker.remote.DockerComposeCredentialsCase
import com.intellij.docker.remote.DockerComposeCredentialsHolder
import com.intellij.docker.remote.compose.run.configuration.DockerComposeSettingsEditor
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.registry.Registry
import com.intellij.remote.RemoteSdkAdditionalData
import com.jetbrains.python.run.AbstractPythonRunConfiguration
import com.jetbrains.python.run.PyRunConfigurationEditorExtension
import com.jetbrains.python.run.PyRunConfigurationEditorFactory
import com.jetbrains.python.sdk.PythonSdkUtil

class PyRunConfigurationDockerComposeSettingsEditorExtension : PyRunConfigurationEditorExtension, PyRunConfigurationEditorFactory {

  companion object {
    fun tryGetDockerComposeCredentials(configuration: AbstractPythonRunConfiguration<*>): DockerComposeCredentialsHolder? {
      // The Ref stays empty unless the Docker Compose case runs, so get() returns null for a
      // missing SDK, a non-remote SDK or another connection type.
      val result = Ref.create<DockerComposeCredentialsHolder>()
      getRemoteSdkAdditionalData(configuration)?.let {
        it.switchOnConnectionType(object : DockerComposeCredentialsCase() {
          override fun process(credentials: DockerComposeCredentialsHolder) {
            result.set(credentials)
          }
        })
      }
      return result.get()
    }

    private fun getRemoteSdkAdditionalData(configuration: AbstractPythonRunConfiguration<*>) =
      getSdkSelected(configuration)?.sdkAdditionalData as? RemoteSdkAdditionalData<*>

    private fun getSdkSelected(configuration: AbstractPythonRunConfiguration<*>) = PythonSdkUtil.findSdkByPath(configuration.sdkHome)
  }

  override fun accepts(configuration: AbstractPythonRunConfiguration<*>): PyRunConfigurationEditorFactory? {
    // With the targets API flag on, this editor is never offered, whatever the SDK.
    return if (!Registry.`is`("python.use.targets.api") && tryGetDockerComposeCredentials(configuration) != null) this else null
  }

  override fun createEditor(configuration: AbstractPythonRunConfiguration<*>): SettingsEditor<AbstractPythonRunConfiguration<*>> {
    if (tryGetDockerComposeCredentials(configuration) == null) {
      // Guards calls that skip accepts, which would otherwise produce an editor for a
      // configuration with no Docker Compose SDK.
      throw IllegalArgumentException("Python Remote SDK of configuration $configuration is not Docker Compose based")
    }
    // The editor takes the SDK from the configuration it is editing.
    return DockerComposeSettingsEditor.createEditor { it.sdk }
  }
}
