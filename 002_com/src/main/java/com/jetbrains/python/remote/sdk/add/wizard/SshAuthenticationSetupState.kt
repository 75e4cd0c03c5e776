/*
 * Wizard step where the user chooses how to authenticate to username@host:port, optionally showing
 * why the previous connection attempt failed. NEXT is enabled only while the form is valid, and
 * next() turns the chosen option into NewDeploymentServerData through a visitor, then moves on to
 * a ConnectingToSshServerState. PREVIOUS returns the state given at construction, finish is not
 * supported here, and the form's validation changes are forwarded to the wizard listener.
 */
package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.ui.ValidationInfo
import com.jetbrains.python.remote.sdk.add.wizard.ui.SshAuthenticationForm
import com.jetbrains.python.remote.sdk.add.wizard.ui.SshAuthenticationForm.OptionVisitor
import com.jetbrains.python.remote.sdk.add.wizard.ui.ValidationStatusListener
import com.jetbrains.python.sdk.add.PyAddSdkDialogFlowAction
import com.jetbrains.python.sdk.add.PyAddSdkDialogFlowAction.NEXT
import com.jetbrains.python.sdk.add.PyAddSdkDialogFlowAction.PREVIOUS
import java.awt.Component

class SshAuthenticationSetupState(override val listener: InternalStateListener,
                                  private val username: String,
                                  private val host: String,
                                  private val port: Int,
                                  private val previousState: CreateSshInterpreterWizardState,
                                  private val project: Project?,
                                  private val module: Module?,
                                  private val existingSdks: List<Sdk>,
                                  /**
                                   * Message to display when previous connection attempt failed,
                                   * or null to display just a basic configuration form.
                                   */
                                  private val previousFailureMessage: String? = null) : CreateSshInterpreterWizardState {

  /**
   * Built with the same username, host and port that next() later uses for the server data.
   */
  private val form = SshAuthenticationForm(username, host, port)

  /**
   * A getter, so NEXT is re-evaluated from the form on each read rather than fixed at
   * construction.
   */
  override val actions: Map<PyAddSdkDialogFlowAction, Boolean> get() = mapOf(
    PREVIOUS.enabled(),
    NEXT to form.isValid
  )

  override fun previous(): CreateSshInterpreterWizardState = previousState

  override fun next(): CreateSshInterpreterWizardState {
    // Only the password and key-pair options are handled by this visitor; OpenSSH is not offered
    // from this step.
    val newDeploymentServerData = form.accept(object : OptionVisitor<NewDeploymentServerData> {

      override fun onPasswordOption(password: CharArray, savePassword: Boolean) =
        NewDeploymentServerData.usingPasswordAuthentication(username, host, port, password, savePassword)

      override fun onKeyPairOption(privateKeyFile: String, passphrase: CharArray?, savePassphrase: Boolean) =
        NewDeploymentServerData.usingKeyPairAuthentication(username, host, port, privateKeyFile, passphrase, savePassphrase)
    })
    // The modality of this step's panel is handed to the connecting state along with the collected
    // data.
    val modality = ApplicationManager.getApplication().getModalityStateForComponent(form.mainPanel)
    return ConnectingToSshServerState(listener, project, module, modality, previousState, newDeploymentServerData, existingSdks, false, true)
  }

  /**
   * No separate checks here; validity reaches the wizard only through NEXT in actions.
   */
  override fun validateAll(): List<ValidationInfo> = listOf()

  override fun finish(): Sdk {
    // This step only leads onward through next(), so finishing from it is rejected.
    throw UnsupportedOperationException()
  }

  override val component: Component get() = form.mainPanel

  init {
    previousFailureMessage?.let {
      // The failure text is shown as HTML, with the target on one line and the message after a
      // line break.
      form.setPreviousConnectionErrorMessage("<html>Connection to $username@$host:$port failed:<br/>$it</html>")
    }
    form.listener = (object : ValidationStatusListener {
      override fun onValidationStatusChanged() {
        listener.onControlsChanged()
      }
    })
  }
}
