/*
 * Looks up scientific-mode texts by key in the messages.PyScientificBundle resources and fills in
 * the given parameters.
 */
package com.jetbrains.python.scientific

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE = "messages.PyScientificBundle"

object PyScientificBundle : DynamicBundle(BUNDLE) {
  @JvmStatic
  @Nls
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)
}
