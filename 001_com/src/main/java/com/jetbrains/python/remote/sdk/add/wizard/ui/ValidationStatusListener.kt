package com.jetbrains.python.remote.sdk.add.wizard.ui

/** Told when a wizard form turns valid or invalid. */
interface ValidationStatusListener {
  /**
   * Carries no value: listeners ask the form whether it is now valid.
   */
  fun onValidationStatusChanged()
}
