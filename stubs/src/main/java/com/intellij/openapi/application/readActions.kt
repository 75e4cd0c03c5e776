// Stand-in for the IDE host's coroutine read action: only what this plug-in calls (the stand-in has no read lock).
package com.intellij.openapi.application

suspend fun <T> readAction(action: () -> T): T = action()
