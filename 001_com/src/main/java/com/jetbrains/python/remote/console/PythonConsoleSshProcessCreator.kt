/*
 * Lets the shared SSH console creation logic work with plain SSH credentials by returning their
 * credentials type.
 */
package com.jetbrains.python.remote.console

import com.intellij.remote.CredentialsType
import com.intellij.remote.RemoteCredentialsHolder
import com.jetbrains.plugins.remotesdk.SshCredentialsType

/**
 * Creates console for SSH credentials.
 */
class PythonConsoleSshProcessCreator : PythonConsoleSshProcessCreatorBase<RemoteCredentialsHolder>() {
  override fun getCredentialsType(): CredentialsType<RemoteCredentialsHolder> {
    // The singleton is cast so its type matches the generic parameter fixed by this class.
    return SshCredentialsType.getInstance() as CredentialsType<RemoteCredentialsHolder>
  }
}
