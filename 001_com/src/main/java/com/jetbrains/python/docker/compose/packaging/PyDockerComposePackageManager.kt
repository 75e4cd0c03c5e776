/*
 * Runs Python packaging helpers through a Docker Compose interpreter rather than on the local
 * machine. Helper paths are resolved against the remote helpers directory stored in the SDK data.
 * Each helper call is built as interpreter path, then helper path, then arguments. It is then
 * handed to the Compose process utility along with a path mapper built from the same SDK data.
 */
package com.jetbrains.python.docker.compose.packaging

import com.intellij.execution.ExecutionException
import com.intellij.execution.process.ProcessOutput
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.remote.RemoteFile
import com.jetbrains.python.docker.PyDockerBundle
import com.jetbrains.python.docker.compose.PyDockerComposeProcessUtil
import com.jetbrains.python.packaging.PyExecutionException
import com.jetbrains.python.packaging.PyPackageManagerImpl
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase
import com.jetbrains.python.remote.PythonRemoteInterpreterManager

class PyDockerComposePackageManager(sdk: Sdk) : PyPackageManagerImpl(sdk) {

  /**
   * Local change subscription is turned off for this manager.
   */
  override fun shouldSubscribeToLocalChanges(): Boolean = false

  override fun getHelperPath(helper: String): String? {
    // Null when the SDK data is not remote or the helpers path is null or empty; otherwise the
    // helper name is joined onto the helpers directory.
    return (sdk.sdkAdditionalData as? PyRemoteSdkAdditionalDataBase)
      ?.helpersPath
      ?.takeIf { it.isNotEmpty() }
      ?.let { RemoteFile(it, helper) }
      ?.path
  }

  override fun getPythonProcessOutput(helperPath: String,
                                      args: MutableList<String>,
                                      askForSudo: Boolean,
                                      showProgress: Boolean,
                                      workingDir: String?,
                                      pyArgs: MutableList<String>?): ProcessOutput {
    // Without an interpreter path there is nothing to run, so the call fails before any process is
    // started.
    val pythonPath = sdk.homePath
                     ?: throw ExecutionException(PyDockerBundle.message("cannot.find.python.interpreter.for.sdk", sdk.name))

    val data = sdk.sdkAdditionalData as? PyRemoteSdkAdditionalDataBase ?: throw PyExecutionException(PyDockerBundle.message("invalid.remote.sdk"),
                                                                                                     helperPath, args)

    val command = ArrayList<String>()
    command += pythonPath
    // The helper path is rebuilt in the path style detected from the interpreter path, so its
    // separators match those of the remote interpreter.
    command += RemoteFile.detectSystemByPath(pythonPath).createRemoteFile(helperPath).path
    command += args
    val pathMapper = PythonRemoteInterpreterManager.appendBasicMappings(null, null, data)
    try {
      return PyDockerComposeProcessUtil.executeRemoteProcess(null, command.toTypedArray(), workingDir, data, pathMapper)
    }
    catch (e: InterruptedException) {
      // Interruption is rethrown as ExecutionException, so callers only have to handle that one
      // exception type.
      throw ExecutionException(e)
    }
  }
}
