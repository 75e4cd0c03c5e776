/*
 * Holds the state it came from, so Previous returns to that exact state and the user's entries are
 * kept. With NEXT disabled, next and finish are never meant to be reached, and both throw.
 */
package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.icons.AllIcons
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.JBColor
import com.intellij.ui.components.JBLabel
import com.jetbrains.python.sdk.add.PyAddSdkDialogFlowAction
import com.jetbrains.python.sdk.add.PyAddSdkDialogFlowAction.NEXT
import com.jetbrains.python.sdk.add.PyAddSdkDialogFlowAction.PREVIOUS
import java.awt.Component

/** The wizard page after a failed connection: it shows the error, and only Previous (back to the settings) is enabled. */
class SshConnectionFailureState(username: String,
                                host: String,
                                port: Int,
                                override val listener: InternalStateListener,
                                private val previousState: CreateSshInterpreterWizardState,
                                val errorMessage: String) : CreateSshInterpreterWizardState {
  /**
   * Built once, when the state is created; the <br/> puts the error on its own line under the
   * user@host:port target.
   */
  override val component: Component =
    JBLabel("<html>Cannot connect to $username@$host:$port:<br/>$errorMessage</html>")
      .apply { icon = AllIcons.General.ErrorDialog; foreground = JBColor.RED }

  /**
   * Rebuilt on every read; the view uses it to enable only Previous.
   */
  override val actions: Map<PyAddSdkDialogFlowAction, Boolean>
    get() = mapOf(PREVIOUS.enabled(), NEXT.disabled())

  override fun validateAll(): List<ValidationInfo> = emptyList()

  /**
   * Reached only if a caller ignores the disabled NEXT.
   */
  override fun next(): CreateSshInterpreterWizardState = throw UnsupportedOperationException()

  /**
   * The same instance comes back, so its fields still hold what the user typed.
   */
  override fun previous(): CreateSshInterpreterWizardState = previousState

  override fun finish(): Sdk = throw UnsupportedOperationException()
}
