package com.jetbrains.python.remote

import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl
import com.intellij.openapi.projectRoots.impl.SdkConfigurationUtil
import com.intellij.docker.remote.DockerComposeCredentialsHolder
import com.intellij.docker.remote.DockerCredentialsHolder
import com.intellij.remote.RemoteCredentials
import com.intellij.remote.VagrantBasedCredentialsHolder
import com.intellij.wsl.remoteSdk.WSLCredentialsHolder
import com.jetbrains.python.sdk.PythonSdkType
import java.awt.Component

/**
 * Makes Python SDKs for remote interpreters (SSH, Vagrant, web deployment) from their additional data: a home path
 * that names the connection and the interpreter, and a name unique among the existing SDKs.
 */
class PyRemoteInterpreterFactory {
  /**
   * `<scheme>://<user>@<host>:<port><interpreter>` for SSH-like credentials, `<scheme>://<name>/<interpreter>` for the
   * Docker image, Docker Compose service, Vagrant folder or WSL distribution, `<scheme>://<interpreter>` otherwise; the
   * scheme is the credentials type's key (sftp, docker, vagrant, deployment ...).
   */
  fun generateSdkHomePath(data: PyRemoteSdkAdditionalData): String {
    // Without a connection type, the scheme is "remote".
    val type = data.remoteConnectionType?.credentialsKey?.toString() ?: "remote"
    // A null name, such as a WSL holder without a distribution, gives an empty authority.
    val authority = when (val credentials = data.connectionCredentials().credentials) {
      is RemoteCredentials -> "${credentials.userName}@${credentials.host}:${credentials.literalPort}"
      is DockerCredentialsHolder -> credentials.imageName
      is DockerComposeCredentialsHolder -> credentials.composeServiceName
      is VagrantBasedCredentialsHolder -> credentials.vagrantFolder
      is WSLCredentialsHolder -> credentials.distribution?.msId
      else -> null
    } ?: ""
    // With authority "dev@box:22", "bin/python" becomes "/bin/python", giving
    // "<scheme>://dev@box:22/bin/python". Without an authority, the path is kept as typed.
    val path = data.interpreterPath.let { if (authority.isEmpty() || it.startsWith("/")) it else "/$it" }
    return "$type://$authority$path"
  }

  fun getDefaultUnfinishedName(): String = "Remote Python"

  /** The suggested name, or "Remote Python (<home path>)", made unique among [existingSdks]. */
  fun createRemoteSdk(project: Project?, data: PyRemoteSdkAdditionalData, suggestedName: String?, existingSdks: Collection<Sdk>): Sdk {
    val homePath = generateSdkHomePath(data)
    // Only the name is made unique. Two SDKs can still share a home path.
    val name = SdkConfigurationUtil.createUniqueSdkName(suggestedName ?: "${getDefaultUnfinishedName()} ($homePath)", existingSdks)
    return ProjectJdkImpl(name, PythonSdkType.getInstance()).apply {
      this.homePath = homePath
      sdkAdditionalData = data
    }
  }

  /** Version detection and path set-up need the remote interpreter; here the SDK is committed as made. */
  fun initSdk(sdk: Sdk, project: Project?, ownerComponent: Component?) {
    sdk.sdkModificator.commitChanges()
  }

  companion object {
    /**
     * The class has no state, so a single instance serves every caller.
     */
    private val INSTANCE = PyRemoteInterpreterFactory()

    @JvmStatic
    fun getInstance(): PyRemoteInterpreterFactory = INSTANCE
  }
}
