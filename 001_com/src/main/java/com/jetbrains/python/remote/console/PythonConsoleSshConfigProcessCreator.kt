/*
 * Supplies the SSH-config credentials type to the shared SSH console creation logic, which the
 * base class implements in full.
 */
package com.jetbrains.python.remote.console

import com.intellij.remote.CredentialsType
import com.intellij.remote.SshConfigCredentialsHolder
import com.jetbrains.plugins.remotesdk.SshConfigCredentialsType

class PythonConsoleSshConfigProcessCreator : PythonConsoleSshProcessCreatorBase<SshConfigCredentialsHolder>() {
  override fun getCredentialsType(): CredentialsType<SshConfigCredentialsHolder> {
    // The shared singleton is cast to the holder type this creator is parameterised with.
    return SshConfigCredentialsType.getInstance() as CredentialsType<SshConfigCredentialsHolder>
  }
}
