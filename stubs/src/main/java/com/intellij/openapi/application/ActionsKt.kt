// Stand-in for the IDE host's Kotlin read/write action helpers: they run the block at once.
package com.intellij.openapi.application

fun <T> runReadAction(runnable: () -> T): T = runnable()
