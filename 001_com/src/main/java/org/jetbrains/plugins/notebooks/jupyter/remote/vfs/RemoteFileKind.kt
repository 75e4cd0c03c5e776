/*
 * Kinds of remote entries: directory, plain file or notebook.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

enum class RemoteFileKind {
  DIRECTORY,
  FILE,
  NOTEBOOK,
}
