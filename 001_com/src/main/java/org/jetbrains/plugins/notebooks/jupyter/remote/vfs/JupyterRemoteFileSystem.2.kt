package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.openapi.diagnostic.Logger
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.runBlocking

val JUPYTER_VFS_LOG = Logger.getInstance(JupyterRemoteFileSystem::class.java)
const val JUPYTER_REMOTE_SCHEME = "jupyter-remote"

/**
 * Returns null when the deferred is still running or when it failed or was cancelled, so callers
 * never block or see its exception.
 */
private fun <T> Deferred<T>.getNowIgnoringErrors() = when {
  !isCompleted -> null
  else -> runCatching {
    runBlocking {
      await()
    }
  }.getOrNull()
}

/**
 * Unlike getNowIgnoringErrors, a failed or cancelled deferred rethrows its exception here;
 * runBlocking never suspends because the result is already there.
 */
private fun <T> Deferred<T>.getNow() = if (isCompleted) runBlocking { await() } else null
