/*
 * Plugs Docker into SDK creation: each createView call returns a new Docker panel seeded with the
 * existing SDKs, ignoring the project, module, path and context arguments.
 */
package com.jetbrains.python.docker

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.util.UserDataHolder
import com.jetbrains.python.sdk.add.PyAddSdkProvider
import com.jetbrains.python.sdk.add.PyAddSdkView

class PyAddDockerSdkProvider: PyAddSdkProvider {
  override fun createView(project: Project?, module: Module?, newProjectPath: String?, existingSdks: List<Sdk>,
                          context: UserDataHolder): PyAddSdkView {
    return PyAddDockerSdkPanel(existingSdks)
  }
}
