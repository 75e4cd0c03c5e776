/*
 * Creates remote Python SDKs backed by web deployment server configurations. The two public entry
 * points follow the same order of steps. Each first builds PyRemoteSdkAdditionalData from the
 * interpreter path and attaches web deployment credentials to it. The data then gets its helpers
 * path over a test connection. Next, the SDK is created and initialized by the remote interpreter
 * manager. Last, the SDK is tied to the project when the config is project-level. One entry point
 * reuses an existing config; the other first registers a new config and saves its credentials.
 * Further helpers build an SFTP server config from connection credentials and derive remote
 * credentials once an auth is applied.
 */
package com.jetbrains.python.remote.sdk.add

import com.intellij.credentialStore.Credentials
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.remote.CredentialsType
import com.intellij.remote.RemoteCredentials
import com.intellij.remote.RemoteCredentialsHolder
import com.intellij.remote.WebDeploymentCredentialsHolder
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil
import com.jetbrains.plugins.webDeployment.config.AccessType
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig
import com.jetbrains.plugins.webDeployment.config.RemoteCredentialsVerifiableHolder
import com.jetbrains.plugins.webDeployment.config.WebDeploymentCredentialHelper
import com.jetbrains.plugins.webDeployment.config.WebServerConfig
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager
import com.jetbrains.plugins.webDeployment.ui.config.SettingsDeployable
import com.jetbrains.python.remote.PyRemoteInterpreterManagerImpl
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData
import com.jetbrains.python.remote.PythonRemoteInterpreterManager
import com.jetbrains.python.sdk.associateWithProject

/**
 * Set as the URL of every config that createSftpWebServerConfig builds.
 */
private val NOT_EMPTY_URL = "http:///"

fun createAndInitRemoteSdk(project: Project? = null,
                           data: PyRemoteSdkAdditionalData,
                           existingSdks: Collection<Sdk>): Sdk {
  // Throws ClassCastException if the registered manager is not PyRemoteInterpreterManagerImpl.
  val remoteSdkFactory = PythonRemoteInterpreterManager.getInstance() as PyRemoteInterpreterManagerImpl

  // Creation and initialization are two separate calls, and the SDK is returned only after both
  // have run.
  val remoteSdk = remoteSdkFactory.createRemoteSdk(project, data, null, existingSdks)
  remoteSdkFactory.initSdk(remoteSdk, project, null)
  return remoteSdk
}

fun createSdkFromExistingServerConfiguration(project: Project?,
                                             existingWebServerConfig: WebServerConfig,
                                             existingSdks: List<Sdk>,
                                             interpreterPath: String): Sdk {
  val data = PyRemoteSdkAdditionalData(interpreterPath)
  // Credentials are read from the stored configuration, so no new secrets are saved here.
  setWebDeploymentCredentials(data, existingWebServerConfig,
      WebDeploymentCredentialHelper.getRemoteCredentials(existingWebServerConfig))
  initializeHelpersPath(project, data)
  val sdk = createAndInitRemoteSdk(project, data, existingSdks)
  // Application-level configs leave the SDK unassociated with any project.
  if (existingWebServerConfig.isProjectLevel) {
    sdk.associateWithProject(project = project, newProject = false)
  }
  return sdk
}

fun createSdkFromNewServerConfiguration(project: Project?,
                                        storeCredentials: Credentials,
                                        isStoreCredentialsMemoryOnly: Boolean,
                                        newWebServerConfig: WebServerConfig,
                                        existingSdks: List<Sdk>,
                                        interpreterPath: String): Sdk {
  val data = PyRemoteSdkAdditionalData(interpreterPath)
  // Remote credentials come from the new config combined with storeCredentials, and they are built
  // before the config is registered.
  setWebDeploymentCredentials(data, newWebServerConfig,
      getRemoteCredentialsWithAuth(newWebServerConfig, storeCredentials))
  WebServersConfigManager.getInstance(project).addServer(newWebServerConfig)
  // Saves storeCredentials for the new config, and isStoreCredentialsMemoryOnly decides whether
  // they are kept only in memory; this happens before the helpers path is set up.
  SettingsDeployable.create(newWebServerConfig).setCredentials(storeCredentials, isStoreCredentialsMemoryOnly, true, false)
  initializeHelpersPath(project, data)
  val sdk = createAndInitRemoteSdk(project, data, existingSdks)
  if (newWebServerConfig.isProjectLevel) {
    sdk.associateWithProject(project = project, newProject = false)
  }
  return sdk
}

private fun setWebDeploymentCredentials(data: PyRemoteSdkAdditionalData,
                                        webServerConfig: WebServerConfig,
                                        remoteCredentials: RemoteCredentials?) {
  // A config without an id fails here with an IllegalStateException that carries no message;
  // configs made by createSftpWebServerConfig get an id from getNextId.
  val id = webServerConfig.id ?: throw IllegalStateException()
  val webDeploymentCredentialsHolder = WebDeploymentCredentialsHolder(id, webServerConfig.name, remoteCredentials)
  data.setCredentials(CredentialsType.WEB_DEPLOYMENT.credentialsKey, webDeploymentCredentialsHolder)
}

fun initializeHelpersPath(project: Project?, data: PyRemoteSdkAdditionalData) {
  // The credentials object is shared with the test call below, which fills in its helpers path.
  val remoteSdkCredentials = data.getRemoteSdkCredentials(project, true)
  // No extra handling is needed once the helpers directory has been created
  val callback = RemoteSdkUtil.RemoteSdkUpdatedCallback { }
  RemoteSdkUtil.testConnectionAndCreateHelpersPath(project, remoteSdkCredentials, "Creating Helpers Directory", callback)
  // The helpers path is copied into data only after the connection test returns, so it reflects
  // whatever that call stored.
  data.helpersPath = remoteSdkCredentials.helpersPath
}

fun createSftpWebServerConfig(remoteCredentials: RemoteCredentialsVerifiableHolder,
                              isProjectLevel: Boolean = false): WebServerConfig {
  val webServerConfig = WebServerConfig(WebServerConfig.getNextId())
  webServerConfig.isProjectLevel = isProjectLevel
  // For example, userName "user", host "host" and port 22 give the name "user@host:22".
  webServerConfig.name = "${remoteCredentials.userName}@${remoteCredentials.host}:${remoteCredentials.port}"
  webServerConfig.url = NOT_EMPTY_URL
  val fileTransferConfig = FileTransferConfig(remoteCredentials)
  fileTransferConfig.accessType = AccessType.SFTP
  // The access type is always SFTP, while the auth type is copied from the given credentials.
  fileTransferConfig.authType = remoteCredentials.getAuthType()
  webServerConfig.fileTransferConfig = fileTransferConfig
  return webServerConfig
}

fun getRemoteCredentialsWithAuth(webServerConfig: WebServerConfig,
                                 authCredentials: Credentials): RemoteCredentials {
  // Applies authCredentials to a deployable wrapping the config, then copies the resulting
  // connection data into a fresh holder, which is returned.
  val settingsDeployable = SettingsDeployable.create(webServerConfig)
  settingsDeployable.setCredentials(authCredentials, true, false, false)
  val credentialsHolder = RemoteCredentialsHolder()
  settingsDeployable.copyToCredentials(credentialsHolder)
  return credentialsHolder
}
