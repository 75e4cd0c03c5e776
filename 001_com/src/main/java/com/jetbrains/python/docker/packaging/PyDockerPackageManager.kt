/*
 * Package manager for a Docker-based interpreter that runs helper scripts through
 * PyDockerProcessUtil instead of a local process. Helper paths are resolved under the SDK's remote
 * helpers directory. Each call builds the command interpreter, helper, args and runs it with path
 * mappings derived from the SDK's remote data.
 */
package com.jetbrains.python.docker.packaging

import com.intellij.execution.ExecutionException
import com.intellij.execution.process.ProcessOutput
import com.intellij.remote.RemoteFile
import com.jetbrains.python.docker.PyDockerBundle
import com.jetbrains.python.docker.PyDockerProcessUtil
import com.jetbrains.python.packaging.PyExecutionException
import com.jetbrains.python.packaging.PyPackageManagerImpl
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase
import com.jetbrains.python.remote.PythonRemoteInterpreterManager
import com.intellij.openapi.projectRoots.Sdk

class PyDockerPackageManager(sdk: Sdk) : PyPackageManagerImpl(sdk) {
  override fun shouldSubscribeToLocalChanges(): Boolean = false

  /**
   * Returns null when the SDK data is not remote data or its helpers path is null or empty.
   * Otherwise it returns the helper joined onto helpersPath.
   */
  override fun getHelperPath(helper: String): String? {
    val data: PyRemoteSdkAdditionalDataBase? = sdk.sdkAdditionalData as? PyRemoteSdkAdditionalDataBase
    val helpersPath = data?.helpersPath
    return if (helpersPath != null && !helpersPath.isEmpty()) RemoteFile(helpersPath, helper).path else null
  }

  @Throws(ExecutionException::class)
  override fun getPythonProcessOutput(helperPath: String, args: List<String>, askForSudo: Boolean, showProgress: Boolean, workingDir: String?, pyArgs: List<String>?): ProcessOutput {
    // Missing home path and non-remote SDK data are rejected before any process is started.
    val path = sdk.homePath ?: throw ExecutionException(PyDockerBundle.message("cannot.find.python.interpreter.for.sdk", sdk.name))
    val data = sdk.sdkAdditionalData as? PyRemoteSdkAdditionalDataBase ?: throw PyExecutionException(PyDockerBundle.message("invalid.remote.sdk"), helperPath, args)
    val cmdline = ArrayList<String>()
    cmdline.add(path)
    // The helper path is rewritten for the OS detected from the interpreter path, so its
    // separators match the interpreter's system.
    cmdline.add(RemoteFile.detectSystemByPath(path).createRemoteFile(helperPath).path)
    cmdline.addAll(args)

    // Only the basic mappings derived from data are used here.
    val pathMapper = PythonRemoteInterpreterManager.appendBasicMappings(null, null, data)
    try {
      val connectionData = PyDockerProcessUtil.getPyDockerProcessConnectionData(data)
      return PyDockerProcessUtil.getProcessOutput(null, connectionData, pathMapper, cmdline.toTypedArray(), workingDir, askForSudo)
    }
    catch (e: InterruptedException) {
      throw ExecutionException(e)
    }
  }
}
