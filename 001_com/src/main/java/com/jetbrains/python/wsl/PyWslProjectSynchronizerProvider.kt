/*
 * Returns a WSL project synchronizer for the given SDK only when the credentials type is
 * WSLCredentialsType. Any other credentials type yields null.
 */
package com.jetbrains.python.wsl

import com.intellij.openapi.projectRoots.Sdk
import com.intellij.remote.CredentialsType
import com.intellij.wsl.remoteSdk.WSLCredentialsType
import com.jetbrains.python.remote.PyProjectSynchronizerProvider

class PyWslProjectSynchronizerProvider : PyProjectSynchronizerProvider {
  override fun getSynchronizer(credsType: CredentialsType<*>, sdk: Sdk): PyWslProjectSynchronizer? {
    return when (credsType) {
      is WSLCredentialsType -> PyWslProjectSynchronizer(sdk)
      else -> null
    }
  }
}
