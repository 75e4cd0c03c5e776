/*
 * Maps a credentials type to a project synchronizer for the given SDK; unsupported types give
 * null.
 */
package com.jetbrains.python.remote

import com.intellij.openapi.projectRoots.Sdk
import com.intellij.remote.CredentialsType
import com.jetbrains.plugins.remotesdk.SshConfigCredentialsType
import com.jetbrains.plugins.remotesdk.SshCredentialsType
import com.jetbrains.plugins.remotesdk.VagrantCredentialsType
import com.jetbrains.plugins.remotesdk.WebDeploymentCredentialsType

class PySshProjectSynchronizerProvider : PyProjectSynchronizerProvider {
  override fun getSynchronizer(credsType: CredentialsType<*>, sdk: Sdk): PyProjectSynchronizer? =
    when (credsType) {
      SshCredentialsType.getInstance() -> PySshProjectSynchronizer(sdk)
      SshConfigCredentialsType.getInstance() -> PySshConfigProjectSynchronizer(sdk)
      WebDeploymentCredentialsType.getInstance() -> PyWebDeploymentProjectSynchronizer.newInstance(sdk)
      VagrantCredentialsType.getInstance() -> PyVagrantProjectSynchronizer(sdk)
      else -> null
    }
}
