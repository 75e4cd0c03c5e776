/*
 * Makes sure the helpers for an SSH-based remote Python SDK are on the remote host before a run.
 * It ensures the shared credentials hold a helpers path, creating the directory over the
 * connection if none is set. It then uploads all helpers there and waits for the upload to finish.
 * The returned function gives that fixed path for every environment.
 */
package com.jetbrains.python.remote.target

import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetEnvironmentRequest
import com.intellij.execution.target.value.TargetEnvironmentFunctions
import com.intellij.remote.RemoteSdkCredentials
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil
import com.jetbrains.python.remote.PyHelpersUpload
import com.jetbrains.python.remote.PySshInterpreterBundle
import com.jetbrains.python.run.target.HelpersAwareTargetEnvironmentRequest
import java.util.function.Function

class HelpersAwareSshTargetEnvironmentRequest(
  override val targetEnvironmentRequest: TargetEnvironmentRequest,
  private val remoteSdkCredentials: RemoteSdkCredentials,
) : HelpersAwareTargetEnvironmentRequest {

  override fun preparePyCharmHelpers(): Function<TargetEnvironment, String> {
    if (remoteSdkCredentials.helpersPath == null) {
      val helpersPath = RemoteSdkUtil.testConnectionAndCreateHelpersPath(
        null,
        remoteSdkCredentials,
        PySshInterpreterBundle.message("python.add.sdk.ssh.creation.creating.helpers.directory"),
        remoteSdkCredentials.helpersPath,
        remoteSdkCredentials.defaultHelpersName
      )
      remoteSdkCredentials.helpersPath = helpersPath
    }
    // get() waits for the upload's result, so the helpers are in place when the path is returned.
    PyHelpersUpload.uploadAllHelpers(
      null, null, remoteSdkCredentials, false).get()
    return TargetEnvironmentFunctions.constant(remoteSdkCredentials.helpersPath)
  }
}
