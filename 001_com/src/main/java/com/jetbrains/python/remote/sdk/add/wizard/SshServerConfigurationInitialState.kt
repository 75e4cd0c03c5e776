/*
 * Builds the first page's form and chooses the connection state that Next leads to. The two radio
 * buttons pick between a new server and a saved configuration. validateAll checks only the fields
 * of the chosen option. next passes this state as the previous one, so a failed or cancelled
 * attempt comes back here. A new server goes to ConnectingToSshServerState as an initial attempt
 * without dialogs; a saved configuration goes to ConnectingToSshConfigState.
 */
package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.FormBuilder
import com.jetbrains.python.remote.PySshInterpreterBundle
import com.jetbrains.python.sdk.add.PyAddSdkDialogFlowAction
import com.jetbrains.python.sdk.add.PyAddSdkDialogFlowAction.NEXT
import java.awt.Component
import javax.swing.ButtonGroup
import javax.swing.JComboBox
import javax.swing.JRadioButton

/**
 * The SSH wizard's first page: a new server (host, port, user name) or one of the saved SSH configurations. Next
 * connects to it; a new server is first tried with OpenSSH keys and the agent, so the authentication page comes only
 * when they are refused.
 */
class SshServerConfigurationInitialState(override val listener: InternalStateListener,
                                         private val project: Project?,
                                         private val module: Module?,
                                         private val existingSdks: List<Sdk>,
                                         parentDisposable: Disposable) : CreateSshInterpreterWizardState {
  /**
   * The new-server option is selected at start.
   */
  private val newServerButton = JRadioButton("New server configuration", true)
  private val existingConfigButton = JRadioButton("Existing server configuration")
  private val hostField = JBTextField()
  /**
   * Starts with the SSH default port.
   */
  private val portField = JBTextField("22")
  private val userField = JBTextField()
  /**
   * Saved configurations are read once, when the page is built.
   */
  private val configsBox = JComboBox(SshConfigManager.getInstance(project).configs.toTypedArray<SshConfig>())

  override val component: Component = FormBuilder.createFormBuilder()
    .addComponent(newServerButton)
    .addLabeledComponent(JBLabel(PySshInterpreterBundle.message("remote.interpreter.dialog.host")), hostField)
    .addLabeledComponent(JBLabel(PySshInterpreterBundle.message("remote.interpreter.dialog.port")), portField)
    .addLabeledComponent(JBLabel(PySshInterpreterBundle.message("remote.interpreter.dialog.user")), userField)
    .addComponent(existingConfigButton)
    .addComponent(configsBox)
    .panel

  init {
    // The group makes the two options exclusive.
    ButtonGroup().apply { add(newServerButton); add(existingConfigButton) }
    // Checked only at construction: with no saved configurations, the new server is the only
    // choice.
    existingConfigButton.isEnabled = configsBox.itemCount > 0
  }

  /**
   * Only NEXT is offered, because this is the first page.
   */
  override val actions: Map<PyAddSdkDialogFlowAction, Boolean>
    get() = mapOf(NEXT.enabled())

  /**
   * Null for text that is not a number or is out of range: " 2222 " gives 2222, while "0" or
   * "70000" give null.
   */
  private val port: Int? get() = portField.text.trim().toIntOrNull()?.takeIf { it in 1..65535 }

  /** A new server needs a host, a port from 1 to 65535 and a user name; an existing configuration needs one picked. */
  override fun validateAll(): List<ValidationInfo> {
    // With a saved configuration chosen, the host, port and user fields are not checked at all.
    if (existingConfigButton.isSelected) {
      return if (configsBox.selectedItem == null) listOf(ValidationInfo("No SSH configuration is selected", configsBox)) else emptyList()
    }
    // Every failing field is reported at once, in the order host, port, user; listOfNotNull drops
    // the passing ones.
    return listOfNotNull(
      if (hostField.text.isBlank()) ValidationInfo(PySshInterpreterBundle.message("remote.interpreter.dialog.no.host"), hostField) else null,
      if (port == null) ValidationInfo(PySshInterpreterBundle.message("remote.interpreter.dialog.bad.port"), portField) else null,
      if (userField.text.isBlank()) ValidationInfo(PySshInterpreterBundle.message("remote.interpreter.dialog.no.user"), userField) else null)
  }

  override fun next(): CreateSshInterpreterWizardState {
    // Taken from the page's component and handed to the next state.
    val modality = ModalityState.stateForComponent(component)
    if (existingConfigButton.isSelected) {
      // The box holds only SshConfig items, so the cast holds.
      return ConnectingToSshConfigState(configsBox.selectedItem as SshConfig, listener, modality, this, project, module, existingSdks)
    }
    // port!! relies on validateAll having passed; an invalid port throws here. Host and user are
    // trimmed, which matches the isBlank checks.
    val data = NewDeploymentServerData.usingOpenSSHAndAuthAgent(userField.text.trim(), hostField.text.trim(), port!!)
    // Marked as the initial attempt, with dialogs off, so refused keys and agent lead on to the
    // authentication page instead of a prompt.
    return ConnectingToSshServerState(listener, project, module, modality, this, data, existingSdks,
                                      isInitialConnectionAttempt = true, allowDialogs = false)
  }

  /**
   * The first page has nowhere to go back to.
   */
  override fun previous(): CreateSshInterpreterWizardState = throw UnsupportedOperationException()

  /**
   * Finishing is done by later states.
   */
  override fun finish(): Sdk = throw UnsupportedOperationException()
}
