/*
 * Gives path mappings for a WSL-based SDK taken from the distribution's root mappings, and treats
 * syncing as a no-op. Project mappings and auto mappings are the same value. When the distribution
 * can't be resolved, the mapping result carries that failure, and checkSynchronizationAvailable
 * returns its error text.
 */
package com.jetbrains.python.wsl

import com.intellij.execution.wsl.WSLDistribution
import com.intellij.execution.wsl.rootMappings
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.util.NlsSafe
import com.intellij.util.PathMappingSettings
import com.jetbrains.python.Result
import com.jetbrains.python.remote.PyServerBasedRemoteProjectSynchronizer
import com.jetbrains.python.remote.PySyncCheckStrategy
import com.jetbrains.python.remote.PySyncDirection
import java.util.function.Consumer

/**
 * Returns the root mappings of the distribution.
 * No sync is required, so [syncProject] only reports success
 */
class PyWslProjectSynchronizer constructor(sdk: Sdk) : PyServerBasedRemoteProjectSynchronizer(sdk) {
  override fun getPathMappings(project: Project): Result<List<PathMappingSettings.PathMapping>, @NlsSafe String?> = getAutoMappings()

  override fun getAutoMappings(): Result<List<PathMappingSettings.PathMapping>, @NlsSafe String?> = myAdditionalData.getDistribution().map(WSLDistribution::rootMappings)


  /**
   * Returns the failure's error when the distribution can't be resolved, and null for any other
   * result.
   */
  override fun checkSynchronizationAvailable(syncCheckStrategy: PySyncCheckStrategy): @NlsSafe String? {
    return when (val r = myAdditionalData.getDistribution()) {
      is Result.Failure -> r.error
      else -> null
    }
  }

  /**
   * Nothing is copied. A callback, if given, is told true whatever the direction or file names.
   */
  override fun syncProject(module: Module, syncDirection: PySyncDirection, callback: Consumer<Boolean>?, vararg fileNames: String) {
    // always success
    callback?.accept(true)
  }
}
