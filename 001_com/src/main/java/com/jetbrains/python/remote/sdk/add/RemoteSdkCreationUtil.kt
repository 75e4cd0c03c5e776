/*
 * Creates a remote SDK from prepared additional data through PyRemoteInterpreterFactory, then
 * initializes it before returning it; project and suggestedName default to null, and the existing
 * SDKs are passed on to creation.
 */
package com.jetbrains.python.remote.sdk.add

import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.python.remote.PyRemoteInterpreterFactory
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData

@Deprecated("Use targets API instead")
fun createAndInitRemoteSdk(project: Project? = null,
                           data: PyRemoteSdkAdditionalData,
                           existingSdks: Collection<Sdk>,
                           suggestedName: String? = null): Sdk {
  val remoteSdkFactory = PyRemoteInterpreterFactory.getInstance()

  val remoteSdk = remoteSdkFactory.createRemoteSdk(project, data, suggestedName, existingSdks)

  remoteSdkFactory.initSdk(remoteSdk, project, null)

  return remoteSdk
}
