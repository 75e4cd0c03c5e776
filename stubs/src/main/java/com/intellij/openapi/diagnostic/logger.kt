// Stand-in for the IDE host's Kotlin logging functions: only what this plug-in calls.
package com.intellij.openapi.diagnostic

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)

inline fun Logger.debug(lazyMessage: () -> String) {
  if (isDebugEnabled) debug(lazyMessage())
}

fun <T> Result<T>.getOrLogException(logger: Logger): T? =
  onFailure { logger.error(it.message, it) }.getOrNull()

inline fun <reified T : Any> T.thisLogger(): Logger = Logger.getInstance(T::class.java)
