/*
 * Supplies PyDockerPackageManager only for SDKs whose additional data is remote data with the
 * Docker connection type. It returns null for every other SDK.
 */
package com.jetbrains.python.docker.packaging

import com.intellij.docker.remote.DockerCredentialsType
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.python.packaging.PyPackageManager
import com.jetbrains.python.packaging.PyPackageManagerProvider
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase

class PyDockerPackageManagerProvider : PyPackageManagerProvider {
  override fun tryCreateForSdk(sdk: Sdk): PyPackageManager? {
    val data = sdk.sdkAdditionalData as? PyRemoteSdkAdditionalDataBase
    // Equality with the Docker credentials type instance decides the match.
    return if (data != null && data.remoteConnectionType == DockerCredentialsType.getInstance()) PyDockerPackageManager(sdk) else null
  }
}
