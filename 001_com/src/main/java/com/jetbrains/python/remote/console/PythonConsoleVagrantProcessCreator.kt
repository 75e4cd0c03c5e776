/*
 * Makes the shared SSH console creation logic work with Vagrant-based credentials by returning
 * their credentials type.
 */
package com.jetbrains.python.remote.console

import com.intellij.remote.CredentialsType
import com.intellij.remote.VagrantBasedCredentialsHolder
import com.jetbrains.plugins.remotesdk.VagrantCredentialsType

/**
 * Creates console for Vagrant protocol.
 */
class PythonConsoleVagrantProcessCreator : PythonConsoleSshProcessCreatorBase<VagrantBasedCredentialsHolder>() {
  override fun getCredentialsType(): CredentialsType<VagrantBasedCredentialsHolder> {
    // The singleton is cast to the holder type that this subclass fixes as its generic parameter.
    return VagrantCredentialsType.getInstance() as CredentialsType<VagrantBasedCredentialsHolder>
  }
}
