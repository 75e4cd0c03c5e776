/*
 * Converts Vagrant-based credentials into a Vagrant environment configuration that carries the
 * same Vagrant folder and machine name. Any other credentials type returns null.
 */
package com.jetbrains.python.remote.target

import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.remote.RemoteConnectionCredentialsWrapper
import com.intellij.remote.VagrantBasedCredentialsHolder
import com.jetbrains.plugins.remotesdk.target.vagrant.VagrantEnvironmentConfiguration
import com.jetbrains.python.run.target.ConnectionCredentialsToTargetConfigurationConverter
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class VagrantCredentialsToTargetConfigurationConverter : ConnectionCredentialsToTargetConfigurationConverter {
  override fun tryConvert(connectionCredentials: RemoteConnectionCredentialsWrapper): TargetEnvironmentConfiguration? {
    val credentials = connectionCredentials.getCredentials()
    // The is-check smart-casts credentials, so the apply block can read vagrantFolder and
    // machineName directly.
    return if (credentials is VagrantBasedCredentialsHolder) {
      VagrantEnvironmentConfiguration().apply {
        setVagrantFolder(credentials.vagrantFolder)
        setMachineName(credentials.machineName)
      }
    }
    else {
      null
    }
  }
}
