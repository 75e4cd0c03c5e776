/*
 * Provider that hands out a new SSH interpreter wizard panel for each request, passing on only the
 * project, module and existing SDKs; newProjectPath and context are not used.
 */
package com.jetbrains.python.remote.sdk.add

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.util.UserDataHolder
import com.jetbrains.python.sdk.add.PyAddSdkProvider

class PyAddSshSdkProvider : PyAddSdkProvider {
  override fun createView(project: Project?,
                          module: Module?,
                          newProjectPath: String?,
                          existingSdks: List<Sdk>,
                          context: UserDataHolder): PyAddSshSdkPanel {
    return PyAddSshSdkPanel(project, module, existingSdks)
  }
}
