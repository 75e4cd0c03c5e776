/*
 * Checks in the background whether new SSH server data can authenticate, while the connecting form
 * is shown. Results go back to the UI thread with the given modality state. Successful
 * authentication leads to the finish step for a new server configuration, failed authentication to
 * the authentication setup step, and an exception to the connection failure step.
 */
package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.python.remote.PySshInterpreterBundle
import com.jetbrains.python.remote.sdk.add.wizard.ui.ConnectingToSshServerForm

private val LOG = logger<ConnectingToSshServerState>()

class ConnectingToSshServerState(
  listener: InternalStateListener,
  val project: Project?,
  val module: Module?,
  modalityState: ModalityState,
  previousState: CreateSshInterpreterWizardState,
  private val newDeploymentServerData: NewDeploymentServerData,
  val existingSdks: List<Sdk>,
  val isInitialConnectionAttempt: Boolean,
  private val allowDialogs: Boolean
) : AbstractConnectingState(listener, previousState) {
  // Username, host and port are copied once from the new SSH UI data when the step is built; a
  // null user name becomes an empty string.
  private val username: String = newDeploymentServerData.newSshUiData.userName ?: ""

  private val host: String = newDeploymentServerData.newSshUiData.host

  private val port: Int = newDeploymentServerData.newSshUiData.port

  override val form: ConnectingToSshServerForm = ConnectingToSshServerForm(username, host, port)

  override val connectionThread: Thread =
    Thread(
      {
        try {
          // Runs on the connection thread, and may show dialogs only when allowDialogs is true.
          if (newDeploymentServerData.checkCanAuthenticate(project, allowDialogs)) {
            ApplicationManager.getApplication().invokeLater(
              {
                if (!previousHit) {
                  listener.onStateChanged(FinishNewServerConfigurationState(listener, project, module, existingSdks,
                                                                            newDeploymentServerData, previousState))
                }
              }, modalityState)
          }
          else {
            // An error text is passed only after a repeated attempt, so the first attempt opens
            // the setup step with no failure message.
            invokeLater(modalityState) {
              listener.onStateChanged(
                SshAuthenticationSetupState(listener, username, host, port,
                                            previousState, project, module, existingSdks,
                                            if (!isInitialConnectionAttempt) PySshInterpreterBundle.message(
                                              "ssh.connection.wizard.authentication.failure") else null))
            }
          }
        }
        catch (e: Exception) {
          // The exception is logged at info level, and its cause or the exception itself supplies
          // the message, falling back to the class name.
          LOG.info("Got error in ConnectingToSshServerState", e)
          ApplicationManager.getApplication().invokeLater(
            {
              if (!previousHit) {
                listener.onStateChanged(
                  SshConnectionFailureState(username, host, port, listener, previousState,
                                            (e.cause ?: e).let { it.localizedMessage ?: it.javaClass.name }))
              }
            }, modalityState)
        }
      }, "ConnectingToSshServerState connection thread")

  // Property initializers run before this block, so the form and thread already exist when
  // connecting starts.
  init {
    connectionThread.start()
  }
}
