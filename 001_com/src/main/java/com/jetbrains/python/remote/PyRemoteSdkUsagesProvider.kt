/*
 * Reports the connection and target configuration classes used by registered Python SDKs, and
 * marks them as Python usages.
 */
package com.jetbrains.python.remote

import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.remote.RemoteSdkAdditionalData
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.plugins.remotesdk.RemoteSdkUsagesProvider
import com.jetbrains.python.PythonLanguage
import com.jetbrains.python.sdk.PythonSdkUtil
import com.jetbrains.python.target.PyTargetAwareAdditionalData

class PyRemoteSdkUsagesProvider : RemoteSdkUsagesProvider() {

  override fun getRemoteSdkTypes(project: Project?): List<Class<*>> {
    // Only the project-less query scans SDKs; for a specific project the list is always empty.
    return if (project == null) {
      // SDKs without additional data, target data without a configuration, and other data kinds
      // are dropped; a class appears once per SDK using it.
      PythonSdkUtil.getAllSdks().mapNotNull { it.sdkAdditionalData?.let {data ->
        when (data) {
          is PyTargetAwareAdditionalData -> data.targetEnvironmentConfiguration?.let { config -> config::class.java }
          is RemoteSdkAdditionalData<*> -> data.remoteConnectionType::class.java
          else -> null
        }
      }
      }
    }
    else ContainerUtil.emptyList()
  }

  override fun getLanguage(): Language? {
    return PythonLanguage.getInstance()
  }
}
