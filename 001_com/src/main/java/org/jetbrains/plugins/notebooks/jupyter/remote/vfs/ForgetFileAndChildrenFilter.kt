/*
 * Predicate that accepts the receiver path itself and every path it is a parent of, as decided by
 * isParentForOrEqual.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath

private class ForgetFileAndChildrenFilter(private val receiver: JupyterRemotePath) : (JupyterRemotePath) -> Boolean {
  override fun invoke(o: JupyterRemotePath) = receiver.isParentForOrEqual(o)
}
