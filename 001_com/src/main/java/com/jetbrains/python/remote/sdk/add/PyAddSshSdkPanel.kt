/*
 * Drives the SSH interpreter wizard as a chain of state objects, starting at
 * SshServerConfigurationInitialState. The panel forwards actions, component and validation to the
 * current state. next and previous replace that state after checking the action is enabled, while
 * states report their own changes through the internal listener, which swaps the state and
 * notifies registered listeners. complete stores the SDK returned by the current state's finish.
 */
package com.jetbrains.python.remote.sdk.add

import com.intellij.openapi.Disposable
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.ui.ValidationInfo
import com.jetbrains.python.remote.PySshInterpreterBundle
import com.jetbrains.python.remote.sdk.add.wizard.CreateSshInterpreterWizardState
import com.jetbrains.python.remote.sdk.add.wizard.InternalStateListener
import com.jetbrains.python.remote.sdk.add.wizard.SshServerConfigurationInitialState
import com.jetbrains.python.sdk.add.PyAddSdkDialogFlowAction
import com.jetbrains.python.sdk.add.PyAddSdkStateListener
import com.jetbrains.python.sdk.add.PyAddSdkView
import icons.PythonIcons
import java.awt.Component
import javax.swing.Icon

class PyAddSshSdkPanel(project: Project?, module: Module?, existingSdks: List<Sdk>) : PyAddSdkView, Disposable {
  private var sdk: Sdk? = null

  /**
   * Must stay declared before currentState: property initializers run top to bottom, so moving it
   * below would hand the initial state a null listener.
   */
  private val internalStateListener = object : InternalStateListener {
    override fun onStateChanged(nextState: CreateSshInterpreterWizardState) {
      currentState = nextState
      fireComponentChanged()
    }

    override fun onControlsChanged() {
      fireControlsChanged()
    }
  }

  private var currentState: CreateSshInterpreterWizardState = SshServerConfigurationInitialState(
    internalStateListener,
    project,
    module,
    existingSdks,
    this
  )

  private val myStateListeners: MutableList<PyAddSdkStateListener> = ArrayList()
  private val icon: Icon = PythonIcons.Python.Ssh

  override fun addStateListener(stateListener: PyAddSdkStateListener) {
    myStateListeners.add(stateListener)
  }

  override fun getActions(): Map<PyAddSdkDialogFlowAction, Boolean> {
    return currentState.actions
  }

  override fun getComponent(): Component {
    return currentState.component
  }

  /**
   * Unlike a state change reported through the internal listener, this assignment does not notify
   * the registered state listeners.
   */
  override fun previous() {
    assertActionEnabled(PyAddSdkDialogFlowAction.PREVIOUS)
    currentState = currentState.previous()
  }

  override fun next() {
    assertActionEnabled(PyAddSdkDialogFlowAction.NEXT)
    currentState = currentState.next()
  }

  /**
   * Disabled and missing actions fail differently: with actions {NEXT=false}, calling next throws
   * IllegalStateException, while a map lacking PREVIOUS makes previous throw
   * UnsupportedOperationException.
   */
  private fun assertActionEnabled(type: PyAddSdkDialogFlowAction) {
    val enabled = actions[type]
    if (enabled == false) throw IllegalStateException("$type is disabled")
    if (enabled == null) throw UnsupportedOperationException("$type is not available")
  }

  /**
   * Until this runs, getOrCreateSdk returns null.
   */
  override fun complete() {
    sdk = currentState.finish()
  }

  override fun getIcon(): Icon {
    return icon
  }

  override fun getPanelName(): String {
    return PySshInterpreterBundle.message("python.add.sdk.panel.name.ssh.interpreter")
  }

  override fun getOrCreateSdk(): Sdk? {
    return sdk
  }

  override fun onSelected() {}

  override fun validateAll(): List<ValidationInfo> {
    return currentState.validateAll()
  }

  override fun dispose() {}

  private fun fireComponentChanged() {
    myStateListeners.forEach { obj: PyAddSdkStateListener -> obj.onComponentChanged() }
  }

  private fun fireControlsChanged() {
    myStateListeners.forEach { obj: PyAddSdkStateListener -> obj.onActionsStateChanged() }
  }
}
