/*
 * Registers the Docker Compose option in the add-interpreter flow by handing out the panel defined
 * alongside it.
 */
package com.jetbrains.python.docker.compose

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.util.UserDataHolder
import com.jetbrains.python.sdk.add.PyAddSdkProvider
import com.jetbrains.python.sdk.add.PyAddSdkView

class PyAddDockerComposeSdkProvider : PyAddSdkProvider {

  /**
   * Only project, module and existingSdks are passed on; newProjectPath and context are ignored.
   */
  override fun createView(project: Project?, module: Module?, newProjectPath: String?, existingSdks: MutableList<out Sdk>,
                          context: UserDataHolder): PyAddSdkView {
    return PyAddDockerComposeSdkPanel(project, module, existingSdks)
  }

}
