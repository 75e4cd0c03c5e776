package com.jetbrains.python.remote

import com.intellij.execution.ExecutionException
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.util.NlsSafe
import com.intellij.remote.RemoteCredentials
import com.intellij.util.PathMappingSettings
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil
import com.jetbrains.plugins.webDeployment.config.Deployable
import com.jetbrains.python.Result
import java.util.function.Consumer

/**
 * Base of the synchronisers of interpreters on another machine: the SDK's own path mappings come first, then the
 * automatic ones of the machine ([getAutoMappings], none by default). Subclasses say whether and how files are copied.
 */
abstract class PyServerBasedRemoteProjectSynchronizer(@JvmField protected val mySdk: Sdk) : PyProjectSynchronizer {
  @JvmField
  protected val myAdditionalData: PyRemoteSdkAdditionalData = mySdk.sdkAdditionalData as PyRemoteSdkAdditionalData

  override fun getPathMappings(project: Project): Result<List<PathMappingSettings.PathMapping>, @NlsSafe String?> =
    getAutoMappings().map { auto -> myAdditionalData.pathMappings.pathMappings + auto }

  override fun getAutoMappings(): Result<List<PathMappingSettings.PathMapping>, @NlsSafe String?> = Result.Success(emptyList())

  /** No default remote folder: the user picks one. */
  override fun getDefaultRemotePath(): String? = null

  override fun checkSynchronizationAvailable(syncCheckStrategy: PySyncCheckStrategy): @NlsSafe String? = null

  /** The SSH credentials of the interpreter's machine. */
  @Throws(ExecutionException::class, InterruptedException::class)
  protected fun getCredentials(): RemoteCredentials = myAdditionalData.getRemoteSdkCredentials(null, true)

  /** Where the project's files are copied to: the interpreter's machine. */
  @Throws(ExecutionException::class, InterruptedException::class)
  protected open fun createDeployable(): Deployable = RemoteSdkUtil.createDeployable(getCredentials())

  /**
   * Each subclass decides how, and in which direction, the module's files are copied.
   */
  abstract override fun syncProject(module: Module, syncDirection: PySyncDirection, callback: Consumer<Boolean>?, vararg fileNames: String)
}
