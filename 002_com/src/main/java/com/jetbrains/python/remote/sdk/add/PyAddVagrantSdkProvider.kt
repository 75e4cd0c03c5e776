/*
 * Offers the Vagrant panel only when VagrantSupport.getInstance() returns an instance, and returns
 * null otherwise; newProjectPath is ignored.
 */
package com.jetbrains.python.remote.sdk.add

import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.remote.VagrantSupport
import com.jetbrains.python.sdk.add.PyAddSdkProvider
import com.jetbrains.python.sdk.add.PyAddSdkView

class PyAddVagrantSdkProvider : PyAddSdkProvider {
  override fun createView(project: Project?, newProjectPath: String?, existingSdks: List<Sdk>): PyAddSdkView? {
    val instance = VagrantSupport.getInstance()
    return if (instance != null) PyAddVagrantSdkPanel(project, existingSdks, instance) else null
  }
}
