package com.jetbrains.python.remote

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

/** Texts of the SSH, Vagrant and web-deployment interpreter screens (messages/PySshInterpreterBundle.properties). */
object PySshInterpreterBundle : DynamicBundle(BUNDLE) {
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): @Nls String = getMessage(key, *params)
}

/**
 * Resolved on the classpath as messages/PySshInterpreterBundle.properties; keys passed to message
 * are checked against it.
 */
private const val BUNDLE = "messages.PySshInterpreterBundle"
