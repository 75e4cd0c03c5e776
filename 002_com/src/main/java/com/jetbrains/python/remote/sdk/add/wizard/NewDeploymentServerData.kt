/*
 * Holds the SSH server details entered in the wizard and derives from them the SSH UI data and an
 * SFTP web server configuration, both built once at construction. Companion factories prepare a
 * RemoteCredentialsVerifiableHolder for OpenSSH with agent, password or key-pair authentication
 * and pair it with the matching stored Credentials and persistence flag. Credentials with
 * authentication are derived from the SSH UI data on each access, and the connection checks use
 * them to open an SSH connection, separating transport failures from refused authentication.
 */
package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.credentialStore.Credentials
import com.intellij.openapi.project.Project
import com.intellij.remote.AuthType
import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.SshException
import com.intellij.ssh.SshTransportException
import com.intellij.ssh.connectionBuilder
import com.intellij.ssh.ui.unified.SshUiData
import com.jetbrains.plugins.webDeployment.config.RemoteCredentialsVerifiableHolder
import com.jetbrains.plugins.webDeployment.config.WebServerConfig
import com.jetbrains.python.remote.sdk.add.createSftpWebServerConfig
import com.jetbrains.python.remote.sdk.add.createSshUiData
import com.jetbrains.python.remote.sdk.add.getRemoteCredentialsWithAuth

/**
 * The data that was filled in
 * by user in the SSH interpreter wizard.
 */
class NewDeploymentServerData(
  val username: String,
  val host: String,
  val port: Int,
  val storeCredentials: Credentials,
  remoteCredentials: RemoteCredentialsVerifiableHolder,
  val saveCredentialsInPermanentStore: Boolean) {
  /**
   * Must be initialised before webServerConfig, which is built from it.
   */
  val newSshUiData: SshUiData = createSshUiData(remoteCredentials, credentials = storeCredentials,
                                                saveCredentialsInPermanentStore = saveCredentialsInPermanentStore)
  val webServerConfig: WebServerConfig = createSftpWebServerConfig(null, newSshUiData)

  /**
   * A getter, so every access derives the credentials anew from newSshUiData.
   */
  val remoteCredentialsWithAuth: RemoteCredentials
    get() = getRemoteCredentialsWithAuth(newSshUiData)

  @Throws(SshTransportException::class)
  fun checkConnection(project: Project?) {
    // Any failure to connect propagates to the caller as an exception.
    remoteCredentialsWithAuth.connectionBuilder(project).connect()
  }

  /**
   * True when the server takes these credentials, false when it refuses them (authentication is to be set up); a
   * failure to reach the server is thrown.
   */
  @Throws(SshTransportException::class)
  fun checkCanAuthenticate(project: Project?, allowDialogs: Boolean): Boolean {
    try {
      checkConnection(project)
      return true
    }
    catch (e: SshTransportException) {
      // Caught before the general SshException clause, so transport failures are rethrown instead
      // of being reported as false.
      throw e
    }
    catch (e: SshException) {
      return false
    }
  }

  companion object {

    fun usingOpenSSHAndAuthAgent(username: String,
                                 host: String,
                                 port: Int): NewDeploymentServerData {
      val remoteCredentials = createInitialRemoteCredentials(username, host, port)
      // With OpenSSH no secret is held here: Credentials carries only the username and nothing is
      // saved to the permanent store.
      remoteCredentials.authType = AuthType.OPEN_SSH
      return NewDeploymentServerData(
        username,
        host,
        port,
        Credentials(username),
        remoteCredentials,
        false
      )
    }

    fun usingPasswordAuthentication(username: String,
                                    host: String,
                                    port: Int,
                                    password: CharArray,
                                    savePassword: Boolean): NewDeploymentServerData {
      val remoteCredentials = createInitialRemoteCredentials(username, host, port)
      remoteCredentials.authType = AuthType.PASSWORD
      // The same savePassword flag goes to both the holder and the permanent-store setting.
      remoteCredentials.setStorePassword(savePassword)
      return NewDeploymentServerData(
        username,
        host,
        port,
        Credentials(username, password),
        remoteCredentials,
        savePassword
      )
    }

    fun usingKeyPairAuthentication(username: String,
                                   host: String,
                                   port: Int,
                                   privateKeyFile: String,
                                   passphrase: CharArray?,
                                   savePassphrase: Boolean): NewDeploymentServerData {
      // The passphrase becomes UTF-8 bytes, for example "ab" becomes two bytes; a null passphrase
      // stays null.
      val passphraseArray = passphrase?.concatToString()?.toByteArray(Charsets.UTF_8)
      val remoteCredentials = createInitialRemoteCredentials(username, host, port)
      remoteCredentials.authType = AuthType.KEY_PAIR
      remoteCredentials.privateKeyFile = privateKeyFile
      remoteCredentials.setStorePassphrase(savePassphrase)
      // Saving to the permanent store needs both the request and a passphrase: savePassphrase true
      // with a null passphrase gives false.
      return NewDeploymentServerData(
        username,
        host,
        port,
        Credentials(username, passphraseArray),
        remoteCredentials,
        savePassphrase && passphraseArray != null
      )
    }

    /**
     * Sets only the fields shared by all authentication types; each factory then sets its auth
     * type and extras.
     */
    private fun createInitialRemoteCredentials(username: String,
                                               host: String,
                                               port: Int): RemoteCredentialsVerifiableHolder {
      val remoteCredentials = RemoteCredentialsVerifiableHolder()
      remoteCredentials.userName = username
      remoteCredentials.host = host
      remoteCredentials.port = port
      return remoteCredentials
    }
  }
}
