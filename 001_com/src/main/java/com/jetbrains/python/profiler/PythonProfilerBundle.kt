/*
 * Looks up the profiler's user-visible strings by key in the messages.PythonProfilerBundle
 * resource bundle and fills in the given parameters.
 */
package com.jetbrains.python.profiler

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE = "messages.PythonProfilerBundle"

object PythonProfilerBundle : DynamicBundle(BUNDLE) {
  @JvmStatic
  @Nls
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)
}
