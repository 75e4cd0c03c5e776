/*
 * Base for wizard steps that show a connecting form while a background thread connects to a
 * server. Previous is the only enabled action; next and finish throw, and validation never reports
 * problems. Going back records that Previous was hit, interrupts the thread and returns to the
 * step given at construction, so subclasses check previousHit before moving on from their thread's
 * result.
 */
package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.ui.ValidationInfo
import com.jetbrains.python.remote.sdk.add.wizard.ui.ConnectingToSshServerForm
import com.jetbrains.python.sdk.add.PyAddSdkDialogFlowAction
import com.jetbrains.python.sdk.add.PyAddSdkDialogFlowAction.NEXT
import com.jetbrains.python.sdk.add.PyAddSdkDialogFlowAction.PREVIOUS
import java.awt.Component

abstract class AbstractConnectingState(override val listener: InternalStateListener,
                                       private val previousState: CreateSshInterpreterWizardState) : CreateSshInterpreterWizardState {
  protected var previousHit = false

  override val actions: Map<PyAddSdkDialogFlowAction, Boolean>
    get() = mapOf(PREVIOUS.enabled(), NEXT.disabled())

  protected abstract val form: ConnectingToSshServerForm

  override val component: Component
    get() = form.mainPanel

  protected abstract val connectionThread: Thread

  override fun validateAll(): List<ValidationInfo> {
    return emptyList()
  }

  override operator fun next(): CreateSshInterpreterWizardState {
    throw UnsupportedOperationException()
  }

  override fun finish(): Sdk {
    throw UnsupportedOperationException()
  }

  /**
   * The flag is set before the interrupt so that a result the thread has already queued on the UI
   * thread sees it and drops its step change.
   */
  override fun previous(): CreateSshInterpreterWizardState {
    previousHit = true
    connectionThread.interrupt()
    return previousState
  }
}
