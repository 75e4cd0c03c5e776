/*
 * Pairs a URL and an HTTP method with a smart pointer to their decorator.
 */
package com.jetbrains.python.endpoints

import com.intellij.psi.SmartPsiElementPointer
import com.jetbrains.python.psi.PyDecorator

data class PyDecoratorEndpointMapping(val url: String, val method: String, val pointer: SmartPsiElementPointer<PyDecorator>)
