/*
 * Looks up the WSL interpreter texts by key in the messages.PythonWslBundle resource bundle and
 * formats any params into them.
 */
package com.jetbrains.python.wsl

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

/** Texts of the WSL interpreter support (messages/PythonWslBundle.properties). */
object PythonWslBundle : DynamicBundle(BUNDLE) {
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): @Nls String = getMessage(key, *params)
}

private const val BUNDLE = "messages.PythonWslBundle"
