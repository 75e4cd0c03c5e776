/*
 * Makes the shared SSH console creation logic work with web-deployment credentials by returning
 * their credentials type.
 */
package com.jetbrains.python.remote.console

import com.intellij.remote.CredentialsType
import com.intellij.remote.WebDeploymentCredentialsHolder
import com.jetbrains.plugins.remotesdk.WebDeploymentCredentialsType

class PythonConsoleWebDeploymentProcessCreator : PythonConsoleSshProcessCreatorBase<WebDeploymentCredentialsHolder>() {
  override fun getCredentialsType(): CredentialsType<WebDeploymentCredentialsHolder> {
    // The singleton is cast so its type matches this creator's generic parameter.
    return WebDeploymentCredentialsType.getInstance() as CredentialsType<WebDeploymentCredentialsHolder>
  }
}
