/*
 * Offers the Vagrant interpreter panel only when VagrantSupport.getInstance returns an instance;
 * otherwise createView returns null and no Vagrant view is made. module, newProjectPath and
 * context are not used.
 */
package com.jetbrains.python.remote.sdk.add

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.util.UserDataHolder
import com.intellij.remote.VagrantSupport
import com.jetbrains.python.sdk.add.PyAddSdkProvider
import com.jetbrains.python.sdk.add.PyAddSdkView

class PyAddVagrantSdkProvider : PyAddSdkProvider {
  override fun createView(project: Project?,
                          module: Module?,
                          newProjectPath: String?,
                          existingSdks: List<Sdk>,
                          context: UserDataHolder): PyAddSdkView? {
    // The panel keeps this instance and uses it later to resolve credentials when browsing.
    val vagrantSupport = VagrantSupport.getInstance()
    if (vagrantSupport != null) {
      return PyAddVagrantSdkPanel(project, existingSdks, vagrantSupport)
    }

    return null
  }
}
