package com.jetbrains.python.remote.sdk.add.wizard

/**
 * The SSH wizard's view listens to its states: a state hands over the next one (e.g. when a connection attempt
 * ends) or tells that its buttons changed.
 */
interface InternalStateListener {
  /**
   * The view replaces the shown page with nextState.
   */
  fun onStateChanged(nextState: CreateSshInterpreterWizardState)

  /**
   * The view re-reads the current state's actions.
   */
  fun onControlsChanged()
}
