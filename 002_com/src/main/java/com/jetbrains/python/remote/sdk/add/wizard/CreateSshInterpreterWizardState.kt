package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.ui.ValidationInfo
import com.jetbrains.python.sdk.add.PyAddSdkDialogFlowAction
import java.awt.Component

/**
 * The interface describes interpreter creation wizard states.
 */
interface CreateSshInterpreterWizardState {
  /**
   * The root state listener, needed to handle state changes.
   */
  val listener: InternalStateListener

  /**
   * Gets represented UI component.
   */
  val component: Component

  /**
   * Gets actions, that might be available in the current state.
   */
  val actions: Map<PyAddSdkDialogFlowAction, Boolean>

  /**
   * Validates all fields of the current state.
   */
  fun validateAll(): List<ValidationInfo>

  /**
   * Advance to the next step of the wizard.
   */
  operator fun next(): CreateSshInterpreterWizardState

  /**
   * Go back to the previous step of the wizard.
   */
  fun previous(): CreateSshInterpreterWizardState

  /**
   * Completes the wizard and provides resulting SDK.
   */
  fun finish(): Sdk
}
