/*
 * The wizard step that tests the connection for a new deployment server on a background thread,
 * started as soon as the state is built. On success the listener moves to the finish step for the
 * new server. A network failure leads to the connection-failure step, and any other error leads to
 * the authentication setup step. Results are delivered on the UI thread under the given modality
 * state and are dropped if the user has already pressed Previous (getPreviousHit).
 */
package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.util.ExceptionUtil
import com.jetbrains.python.remote.sdk.add.wizard.ui.ConnectingToSshServerForm
import java.io.IOException
import java.net.UnknownHostException

internal class ConnectingToSshServerState(listener: InternalStateListener,
                                          val project: Project?,
                                          modalityState: ModalityState,
                                          previousState: CreateSshInterpreterWizardState,
                                          val newDeploymentServerData: NewDeploymentServerData,
                                          val existingSdks: List<Sdk>,
                                          val isInitialConnectionAttempt: Boolean) : AbstractConnectingState(listener, previousState) {
  val username: String
  val host: String
  val port: Int
  override val form: ConnectingToSshServerForm
  override val connectionThread: Thread

  init {
    username = newDeploymentServerData.username
    host = newDeploymentServerData.host
    port = newDeploymentServerData.port
    form = ConnectingToSshServerForm(username, host, port)
    connectionThread = Thread(Runnable {
      try {
        newDeploymentServerData.checkConnection(project)
        ApplicationManager.getApplication().invokeLater(Runnable {
          if (!getPreviousHit()) {
            listener.onStateChanged(FinishNewServerConfigurationState(listener,
                                                                      project,
                                                                      existingSdks,
                                                                      newDeploymentServerData,
                                                                      previousState))
          }
        }, modalityState)
      } catch (e: Exception) {
        ApplicationManager.getApplication().invokeLater(Runnable {
          if (!getPreviousHit()) {
            val nextState: CreateSshInterpreterWizardState
            // Host-lookup or I/O errors anywhere in the cause chain count as network problems and
            // are shown as a connection failure, not as an authentication issue.
            if (isConnectionException(e)) {
              val errorMessage: String = (e.cause ?: e).let { it.localizedMessage ?: it.toString() }
              nextState = SshConnectionFailureState(username, host, port, listener, previousState, errorMessage)
            }
            else {
              // On the initial attempt the authentication form opens without an error message; on
              // later attempts it shows why authentication failed.
              val authenticationFailureMessage = if (!isInitialConnectionAttempt) getAuthenticationFailureErrorMessage(e) else null
              nextState = SshAuthenticationSetupState(
                listener, username, host, port, previousState, project, existingSdks, authenticationFailureMessage
              )
            }
            listener.onStateChanged(nextState)
          }
        }, modalityState)
      }
    })
    // The thread starts in the constructor, so no further call is needed to begin connecting.
    connectionThread.start()
  }

  companion object {
    private fun isConnectionException(th: Throwable): Boolean {
      return ExceptionUtil.causedBy(th, UnknownHostException::class.java) ||
             ExceptionUtil.causedBy(th, IOException::class.java)
    }

    private fun getAuthenticationFailureErrorMessage(th: Throwable): String {
      val errorMessage = th.localizedMessage
      // A null message, or one containing "Auth cancel" or "Auth fail", becomes the fixed text
      // "Authentication failure"; any other message is shown unchanged.
      return if (errorMessage != null && !errorMessage.contains("Auth cancel") && !errorMessage.contains("Auth fail")) {
        errorMessage
      }
      else "Authentication failure"
    }
  }
}
