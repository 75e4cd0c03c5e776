/*
 * Gives a remote file empty content by closing a fresh output stream within a write action.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.openapi.application.runWriteAction

suspend fun createEmptyFile(
  remoteFile: JupyterRemoteVirtualFile, requestor: Any?
): Unit = runWriteAction { remoteFile.getOutputStream(requestor).close() }
