/*
 * The wizard step shown while an SSH session is opened to an existing deployment server.
 * Credentials are looked up by the server config's id during construction, and the form shows
 * their user, host and port. A background thread then starts connecting at once. The result is
 * posted back to the UI thread under the given modality state. The listener moves to the finish
 * step on success or to the failure step on any exception, unless the user has already pressed
 * Previous (getPreviousHit).
 */
package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.connectionBuilder
import com.jetbrains.plugins.remotesdk.RemoteSdkCredentialsProducerImpl
import com.jetbrains.plugins.webDeployment.config.WebServerConfig
import com.jetbrains.python.remote.sdk.add.wizard.ui.ConnectingToSshServerForm

internal class ConnectingToDeploymentServerState(val webServerConfig: WebServerConfig,
                                                 listener: InternalStateListener,
                                                 modalityState: ModalityState,
                                                 previousState: CreateSshInterpreterWizardState,
                                                 val project: Project?,
                                                 val existingSdks: List<Sdk>) : AbstractConnectingState(listener, previousState) {
  val credentials: RemoteCredentials
  val username: String
    get() = credentials.userName
  val host: String
    get() = credentials.host
  val port: Int
    get() = credentials.port
  override val form: ConnectingToSshServerForm
  override val connectionThread: Thread

  init {
    // If no credentials match the config id, construction fails with IllegalArgumentException
    // before the form or the thread exist.
    credentials = RemoteSdkCredentialsProducerImpl.getCredentialsBySftpServerId(null, webServerConfig.id)
                  ?: throw IllegalArgumentException()
    form = ConnectingToSshServerForm(credentials.userName, credentials.host, credentials.port)
    connectionThread = Thread(Runnable {
      try {
        // This runs on the background thread, and the open session is passed on to the finish
        // state.
        val sshSession = credentials.connectionBuilder().connect()
        ApplicationManager.getApplication().invokeLater(Runnable {
          if (!getPreviousHit()) {
            listener.onStateChanged(FinishExistingServerConfigurationState(username,
                                                                           host,
                                                                           port,
                                                                           listener,
                                                                           sshSession,
                                                                           project,
                                                                           existingSdks,
                                                                           webServerConfig,
                                                                           previousState))
          }
        }, modalityState)
      } catch (e: Exception) {
        ApplicationManager.getApplication().invokeLater(Runnable {
          if (!getPreviousHit()) {
            // The cause's message is preferred, so a wrapped network error reports the inner
            // exception's text; toString is the fallback when that message is null.
            val errorMessage: String = (e.cause ?: e).let { it.localizedMessage ?: it.toString() }
            listener.onStateChanged(SshConnectionFailureState(username, host, port, listener, previousState, errorMessage))
          }
        }, modalityState)
      }
    })
    // The thread starts in the constructor, so the connection attempt begins as soon as the state
    // is created.
    connectionThread.start()
  }
}
