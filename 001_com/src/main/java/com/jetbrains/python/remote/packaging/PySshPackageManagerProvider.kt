/*
 * Picks a package manager for an SDK: when its additional data is PyRemoteSdkAdditionalDataBase
 * with an SSH or Vagrant connection type, it returns a PyRemotePackageManagerImpl; otherwise it
 * returns null.
 */
package com.jetbrains.python.remote.packaging

import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil
import com.jetbrains.python.packaging.PyPackageManager
import com.jetbrains.python.packaging.PyPackageManagerProvider
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase

class PySshPackageManagerProvider : PyPackageManagerProvider {
  override fun tryCreateForSdk(sdk: Sdk): PyPackageManager? {
    // For any other additional-data type the safe cast yields null, and that null connection type
    // is what gets checked.
    val remoteConnectionType = (sdk.sdkAdditionalData as? PyRemoteSdkAdditionalDataBase)?.remoteConnectionType
    if (RemoteSdkUtil.isSshOrVagrantCredentialType(remoteConnectionType)) {
      return PyRemotePackageManagerImpl(sdk)
    }
    return null
  }
}
