package com.jetbrains.python.docker

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

/** Texts of the Docker and Docker Compose interpreter screens (messages/PyDockerBundle.properties). */
object PyDockerBundle : DynamicBundle(BUNDLE) {
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): @Nls String = getMessage(key, *params)
}

private const val BUNDLE = "messages.PyDockerBundle"
