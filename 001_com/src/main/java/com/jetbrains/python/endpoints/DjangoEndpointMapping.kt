/*
 * Holds one Django route: its URL, its HTTP method, and smart pointers to the view function, to
 * the reference naming the view, and optionally to the view class.
 */
package com.jetbrains.python.endpoints

import com.intellij.psi.SmartPsiElementPointer
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyReferenceExpression

data class DjangoEndpointMapping(
  val url: String,
  val httpMethod: String,
  val viewFunction: SmartPsiElementPointer<PyFunction>,
  val viewReference: SmartPsiElementPointer<PyReferenceExpression>,
  val viewCls: SmartPsiElementPointer<PyClass>?) {

  /**
   * Pointers may no longer resolve, so viewRef and viewFun then print as null, while a view class
   * that is absent, unresolved or unnamed prints as NONE.
   */
  override fun toString(): String {
    val viewRef = viewReference.element?.text
    val viewFun = viewFunction.element?.name
    val viewClsRef = viewCls?.element?.name ?: "NONE"
    return "[url = $url, method = $httpMethod, viewRef = $viewRef, viewFun = $viewFun, viewCls = $viewClsRef]"
  }
}
