package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.openapi.util.Key

/**
 * Links a file to the remote file whose document mirrors its content changes.
 */
val JUPYTER_REMOTE_VIRTUAL_FILE_KEY = Key.create<JupyterRemoteVirtualFile>("JUPYTER_REMOTE_VIRTUAL_FILE")
