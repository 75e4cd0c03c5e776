package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.openapi.diagnostic.Logger

val JUPYTER_VFS_LOG = Logger.getInstance(JupyterRemoteFileSystem::class.java)
const val JUPYTER_REMOTE_SCHEME = "jupyter-remote"
