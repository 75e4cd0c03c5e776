/*
 * Creates the Docker Compose package manager only for SDKs whose remote connection type is Docker
 * Compose.
 */
package com.jetbrains.python.docker.compose.packaging

import com.intellij.docker.remote.DockerComposeCredentialsType
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.python.packaging.PyPackageManager
import com.jetbrains.python.packaging.PyPackageManagerProvider
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase

class PyDockerComposePackageManagerProvider : PyPackageManagerProvider {

  override fun tryCreateForSdk(sdk: Sdk): PyPackageManager? {
    // Null when the SDK data is not remote or uses another connection type.
    if ((sdk.sdkAdditionalData as? PyRemoteSdkAdditionalDataBase)?.remoteConnectionType ==
        DockerComposeCredentialsType.getInstance()) {
      return PyDockerComposePackageManager(sdk)
    }
    return null
  }
}
