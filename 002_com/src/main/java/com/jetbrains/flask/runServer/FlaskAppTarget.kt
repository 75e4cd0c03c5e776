/*
 * Describes one candidate Flask app by name and auto-detect flag, keeping its PSI element through
 * a smart pointer whose getter yields null once the element no longer resolves.
 */
package com.jetbrains.flask.runServer

import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.jetbrains.python.psi.PyTypedElement

class FlaskAppTarget(val autoDetectable: Boolean, val name: String, element: PyTypedElement) {
  private val elementRef: SmartPsiElementPointer<PyTypedElement> = SmartPointerManager.createPointer(element)

  val element: PyTypedElement?
    get() = elementRef.element
}
