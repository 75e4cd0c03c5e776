/*
 * Connects in the background using the credentials of an existing, named SSH config while the
 * connecting form is shown. Credentials are resolved and the thread is started in the constructor,
 * so connecting begins as soon as the step is created. The result is sent back to the UI thread
 * with the given modality state. Success moves the wizard to the finish step for the existing
 * config, and failure moves it to the connection failure step; neither happens once Previous was
 * hit.
 */
package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.connectionBuilder
import com.intellij.ssh.config.unified.SshConfig
import com.jetbrains.plugins.remotesdk.RemoteSdkCredentialsProducerImpl
import com.jetbrains.python.remote.sdk.add.wizard.ui.ConnectingToSshServerForm

/**
 * Tries to connect to the existing SSH config
 */
class ConnectingToSshConfigState(
  private val sshConfig: SshConfig,
  listener: InternalStateListener,
  modalityState: ModalityState,
  previousState: CreateSshInterpreterWizardState,
  private val project: Project?,
  private val module: Module?,
  private val existingSdks: List<Sdk>
) : AbstractConnectingState(listener, previousState) {

  /**
   * Resolved once in init; username, host and port are read from it on each access, with a null
   * user name shown as an empty string.
   */
  private val credentials: RemoteCredentials
  private val username: String
    get() = credentials.userName ?: ""

  private val host: String
    get() = credentials.host

  private val port: Int
    get() = credentials.port

  override val form: ConnectingToSshServerForm
  override val connectionThread: Thread

  init {
    // A config name with no matching credentials makes construction throw
    // IllegalArgumentException, and then no thread is created.
    credentials = RemoteSdkCredentialsProducerImpl.getCredentialsBySshConfigName(null, sshConfig.getName())
                  ?: throw IllegalArgumentException()
    form = ConnectingToSshServerForm(username, host, port)

    // The open session is handed to the finish step, which owns it from then on.
    connectionThread = Thread({
                                try {
                                  val sshSession = credentials.connectionBuilder().connect()
                                  // The step change runs on the UI thread with the wizard's
                                  // modality state, and is skipped if the user has already gone
                                  // back.
                                  ApplicationManager.getApplication().invokeLater({
                                                                                    if (!previousHit) {
                                                                                      listener.onStateChanged(
                                                                                        FinishExistingSshConfigState(username, host, port, listener, sshSession,
                                                                                                                     project, module, existingSdks, sshConfig, previousState))
                                                                                    }
                                                                                  }, modalityState)
                                }
                                catch (e: Exception) {
                                  // The message comes from the exception's cause if there is one,
                                  // else from the exception itself, and falls back to the class
                                  // name. For example, a wrapper whose cause is an IOException
                                  // with message "Connection refused" shows "Connection refused".
                                  ApplicationManager.getApplication().invokeLater({
                                                                                    if (!previousHit) {
                                                                                      listener.onStateChanged(
                                                                                        SshConnectionFailureState(username, host, port, listener, previousState,
                                                                                                                  (if (e.cause == null) e
                                                                                                                  else e.cause!!).let { it.localizedMessage ?: it.javaClass.name }))
                                                                                    }
                                                                                  }, modalityState)
                                }
                              }, "ConnectingToDeploymentServerState connection thread")

    // Started as the last step of init, after the form and credentials are set, so the thread
    // never sees them uninitialized.
    connectionThread.start()
  }
}
