/*
 * Looks up localized messages in the messages.PythonProBundle resource bundle, with JVM-static
 * accessors for Java callers.
 */
package com.jetbrains.python

import com.intellij.DynamicBundle
import java.util.function.Supplier
import kotlin.jvm.JvmStatic
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

object PythonProBundle : DynamicBundle(BUNDLE) {

  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String): @Nls String = getMessage(key)

  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): @Nls String =
    getMessage(key, *params)

  /**
   * Returns a Supplier that defers the lookup until get() is called, rather than resolving the
   * text now.
   */
  @JvmStatic
  fun messagePointer(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): Supplier<String> =
    getLazyMessage(key, *params)
}

private const val BUNDLE = "messages.PythonProBundle"
