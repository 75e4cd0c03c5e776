/*
 * Builds remote Python SDKs that run over SSH, either from an SSH config and web server config
 * that already exist or from new ones that are first registered with the SSH config manager and
 * the grouped servers manager. Both paths store the web server's id, name and SSH credentials in
 * the SDK additional data, test the connection to create the helpers directory and record its
 * path, then create the SDK. createSshUiData and createSftpWebServerConfig prepare the inputs for
 * the new-config path: the SSH UI data comes first, then a web server config that points at its
 * SSH config.
 */
package com.jetbrains.python.remote.sdk.add

import com.intellij.credentialStore.Credentials
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.remote.RemoteCancelledException
import com.intellij.remote.RemoteCredentials
import com.intellij.remote.WebDeploymentCredentialsHolder
import com.intellij.remote.ui.RemoteSdkUpdatedCallback
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager
import com.intellij.ssh.ui.unified.SshUiData
import com.intellij.util.text.UniqueNameGenerator
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil
import com.jetbrains.plugins.remotesdk.WebDeploymentCredentialsType
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager
import com.jetbrains.plugins.webDeployment.config.RemoteCredentialsVerifiableHolder
import com.jetbrains.plugins.webDeployment.config.WebServerConfig
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData
import com.jetbrains.python.remote.PySshInterpreterBundle
import com.jetbrains.python.sdk.associateWithModule

/**
 * Assigned as the server URL in createSftpWebServerConfig so that the URL field is not empty for
 * an SFTP-only server.
 */
private const val NOT_EMPTY_URL = "http:///" //NON-NLS

fun createSdkFromExistingServerConfiguration(
  project: Project?,
  module: Module?,
  existingSshConfig: SshConfig,
  existingWebServerConfig: WebServerConfig,
  existingSdks: List<Sdk>,
  interpreterPath: String,
  runAsRootViaSudo: Boolean
): Sdk {
  val additionalData = PyRemoteSdkAdditionalData(interpreterPath, runAsRootViaSudo)

  setWebDeploymentCredentials(additionalData, existingWebServerConfig, SshUiData(existingSshConfig))
  initializeHelpersPath(project, additionalData)

  val sdk = createAndInitRemoteSdk(project, additionalData, existingSdks)
  // Only project-level SSH configs tie the SDK to the module; application-level ones leave it
  // unassociated.
  if (existingSshConfig.isProjectLevel) {
    sdk.associateWithModule(module, null)
  }

  return sdk
}

fun createSdkFromNewServerConfiguration(
  project: Project?,
  module: Module?,
  newSshUiData: SshUiData,
  newWebServerConfig: WebServerConfig,
  existingSdks: List<Sdk>,
  interpreterPath: String,
  runAsRootViaSudo: Boolean
): Sdk {
  val additionalData = PyRemoteSdkAdditionalData(interpreterPath, runAsRootViaSudo)

  // The SSH data returned by register is used from here on, so the web server config, the
  // credentials holder and the project-level check all refer to the registered config rather than
  // the unregistered input.
  val sshUiData = SshConfigManager.getInstance(project).register(newSshUiData)
  newWebServerConfig.fileTransferConfig.sshConfig = sshUiData.config
  setWebDeploymentCredentials(additionalData, newWebServerConfig, sshUiData)
  GroupedServersConfigManager.getInstance(project).addServer(newWebServerConfig)

  initializeHelpersPath(project, additionalData)

  val sdk = createAndInitRemoteSdk(project, additionalData, existingSdks)
  if (sshUiData.config.isProjectLevel) {
    sdk.associateWithModule(module, null)
  }

  return sdk
}

private fun setWebDeploymentCredentials(data: PyRemoteSdkAdditionalData,
                                        webServerConfig: WebServerConfig,
                                        remoteCredentials: RemoteCredentials) {
  // The holder references the server by id, so a config without an id fails here with
  // IllegalStateException instead of storing an unusable reference.
  val webServerConfigId = webServerConfig.id ?: throw IllegalStateException()
  val webDeploymentCredentialsHolder = WebDeploymentCredentialsHolder(webServerConfigId, webServerConfig.name, remoteCredentials)
  data.setCredentials(WebDeploymentCredentialsType.getInstance().credentialsKey,
                      webDeploymentCredentialsHolder)
}

@Throws(FileSystemException::class, RemoteCancelledException::class)
fun initializeHelpersPath(project: Project?, data: PyRemoteSdkAdditionalData) {
  // Credentials are derived from the additional data, so setWebDeploymentCredentials must run
  // before this; both create functions keep that order.
  val pyRemoteSdkCredentials = data.getRemoteSdkCredentials(project, true)
  // An empty callback: SDK update notifications from the connection test are ignored here.
  val callback = RemoteSdkUpdatedCallback { }

  RemoteSdkUtil.testConnectionAndCreateHelpersPath(project, pyRemoteSdkCredentials,
                                                   PySshInterpreterBundle.message("python.add.sdk.ssh.creation.creating.helpers.directory"),
                                                   callback)
  // Read after the connection test, since that call is the step that creates the helpers directory
  // for these credentials.
  data.helpersPath = pyRemoteSdkCredentials.helpersPath

}

fun createSshUiData(remoteCredentials: RemoteCredentialsVerifiableHolder, isProjectLevel: Boolean = false,
                    credentials: Credentials?, saveCredentialsInPermanentStore: Boolean): SshUiData {
  val sshUiData = SshUiData(SshConfig(true), false)

  sshUiData.loadFromCredentials(remoteCredentials)
  sshUiData.setCredentials(credentials, saveCredentialsInPermanentStore, false)
  // Set last so that the default of false makes the SSH config application level unless the caller
  // asks otherwise.
  sshUiData.config.isProjectLevel = isProjectLevel

  return sshUiData
}

fun createSftpWebServerConfig(project: Project?, sshUiData: SshUiData): WebServerConfig {
  // A fresh id from getNextId means the id check in setWebDeploymentCredentials passes for new
  // servers.
  val webServerConfig = WebServerConfig(WebServerConfig.getNextId())
  webServerConfig.setIsProjectLevel(sshUiData.config.isProjectLevel)

  // Names of all known servers; if "u@h:22" is already taken, the generator appends a number in
  // parentheses, giving "u@h:22 (n)", until the validator finds a free name.
  val existingServerNames = GroupedServersConfigManager.getInstance(project).flattenedServers.mapNotNullTo(HashSet()) { it.name }
  webServerConfig.name = UniqueNameGenerator.generateUniqueName("", "${sshUiData.userName}@${sshUiData.host}:${sshUiData.port}",
                                                                "", " (", ")") {
    it !in existingServerNames
  }
  webServerConfig.url = NOT_EMPTY_URL
  // createSdkFromNewServerConfiguration later replaces this with the config returned by
  // registration.
  webServerConfig.fileTransferConfig.sshConfig = sshUiData.config

  return webServerConfig
}

fun getRemoteCredentialsWithAuth(uiData: SshUiData): RemoteCredentials =
  uiData.clone()
