/*
 * Predicate that accepts a remote path only when its authority equals the stored authority string
 * exactly.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath

private class ForgetAuthorityFilter(private val authority: String) : (JupyterRemotePath) -> Boolean {
  override fun invoke(x: JupyterRemotePath) = x.authority == authority
}
