package com.jetbrains.python.remote

import com.intellij.openapi.module.Module
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.python.remote.packaging.PyRemotePackageManagerImpl

/**
 * What the SSH project synchronisers ask the interpreter's machine, over an SSH exec channel: to make the project's
 * folder, and where to put the project when the user names no folder.
 */
object PySshProjectSynchronizerHelpers {
  /** A folder on the server and the server root it is under. */
  class MyServerRootAndFolder(val serverRoot: String, val folder: String) {
    /** The folder as an absolute path on the server. */
    val fullPath: String
      get() = if (folder.startsWith("/")) folder else serverRoot.trimEnd('/') + "/" + folder
  }

  /** Makes the folder (with its parents) on the interpreter's machine: "" when it is there and writable, else why not. */
  @JvmStatic
  fun createRemoteFolder(sdk: Sdk, module: Module, path: String): String? {
    // Quoted once and used twice, so a path with spaces or quotes stays one shell word.
    val quoted = PyRemotePackageManagerImpl.quote(path)
    return try {
      // mkdir -p succeeds when the folder already exists; test -w then fails the command when it
      // is not writable.
      val output = PyRemotePackageManagerImpl.runOverSsh(credentials(sdk), "mkdir -p $quoted && test -w $quoted")
      // An empty string means success; a failure with empty stderr still gets a non-empty reason.
      if (output.exitCode == 0) "" else output.stderr.ifBlank { "exit code ${output.exitCode}" }
    }
    catch (e: Exception) {
      e.message ?: e.toString()
    }
  }

  /**
   * The user's home folder on the server as the root, with a folder named after the project under it; null when the
   * server can't be asked.
   */
  @JvmStatic
  fun getInitialServerWorkDirAndBestProjectPath(sdk: Sdk, module: Module): MyServerRootAndFolder? =
    try {
      val output = PyRemotePackageManagerImpl.runOverSsh(credentials(sdk), "pwd")
      val home = output.stdout.trim()
      // The exec channel starts in the login folder, so pwd gives it; a project named demo gets
      // the folder pycharm_demo.
      if (output.exitCode != 0 || home.isEmpty()) null else MyServerRootAndFolder(home, "pycharm_" + module.project.name)
    }
    catch (e: Exception) {
      null
    }

  private fun credentials(sdk: Sdk) = (sdk.sdkAdditionalData as PyRemoteSdkAdditionalData).getRemoteSdkCredentials(null, true)
}
