/*
 * Base for forms that keep a cached validity flag and notify a single listener only when that flag
 * changes. Subclasses supply computeIsValid and call updateIsValid, for example from the text
 * document listener built here.
 */
package com.jetbrains.python.remote.sdk.add.wizard.ui

import com.intellij.ui.DocumentAdapter
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

abstract class ValidationAwareForm {

  var listener: ValidationStatusListener? = null

  /**
   * The flag starts false, so a first check that returns false fires no notification.
   */
  private var isValid = false

  fun isValid(): Boolean {
    return isValid
  }

  protected abstract fun computeIsValid(): Boolean

  protected fun setValid(value: Boolean) {
    val oldValue = isValid
    isValid = value
    if (oldValue != value) {
      listener?.onValidationStatusChanged()
    }
  }

  protected fun updateIsValid() {
    setValid(computeIsValid())
  }

  protected fun createUpdateIsValidDocumentListener(): DocumentListener {
    return object : DocumentAdapter() {
      override fun textChanged(e: DocumentEvent) {
        updateIsValid()
      }
    }
  }
}
