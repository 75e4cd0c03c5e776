package com.jetbrains.python.remote

import com.intellij.openapi.module.Module
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.remote.VagrantBasedCredentialsHolder
import com.intellij.util.PathMappingSettings
import com.jetbrains.python.Result
import java.util.function.Consumer

/**
 * Synchroniser of Vagrant interpreters: Vagrant shares the machine's folder with the box as `/vagrant`, so that folder
 * is mapped and nothing is copied.
 */
class PyVagrantProjectSynchronizer(sdk: Sdk) : PyServerBasedRemoteProjectSynchronizer(sdk) {
  /**
   * Fails when the SDK's credentials are not Vagrant ones.
   */
  override fun getAutoMappings(): Result<List<PathMappingSettings.PathMapping>, String?> {
    val vagrant = myAdditionalData.connectionCredentials().credentials as? VagrantBasedCredentialsHolder
                  ?: return Result.Failure("The interpreter is not a Vagrant interpreter")
    // The local Vagrant folder maps to /vagrant inside the box.
    return Result.Success(listOf(PathMappingSettings.PathMapping(vagrant.vagrantFolder, VAGRANT_SHARED_FOLDER)))
  }

  override fun getDefaultRemotePath(): String = VAGRANT_SHARED_FOLDER

  /** The shared folder is already on both sides. */
  override fun syncProject(module: Module, syncDirection: PySyncDirection, callback: Consumer<Boolean>?, vararg fileNames: String) {
    // Direction and file names don't matter: success is reported at once, since nothing is copied.
    callback?.accept(true)
  }

  companion object {
    const val VAGRANT_SHARED_FOLDER: String = "/vagrant"
  }
}
