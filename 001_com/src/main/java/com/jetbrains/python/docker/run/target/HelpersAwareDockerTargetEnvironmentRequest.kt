/*
 * Prepares the helper scripts for a Docker target. It adds, as volumes-from on the request, each
 * helper container found for the request's Docker instance, then returns a fixed helpers path
 * inside the container.
 */
package com.jetbrains.python.docker.run.target

import com.intellij.docker.remote.run.target.DockerRemoteRequest
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.value.TargetEnvironmentFunctions
import com.jetbrains.python.docker.PyDockerProcessUtil
import com.jetbrains.python.run.target.HelpersAwareTargetEnvironmentRequest
import java.util.function.Function

class HelpersAwareDockerTargetEnvironmentRequest(
  override val targetEnvironmentRequest: DockerRemoteRequest
) : HelpersAwareTargetEnvironmentRequest {

  /**
   * Changes the request as it runs. The returned function ignores the environment it receives and
   * yields the same path for every environment.
   */
  override fun preparePyCharmHelpers(): Function<TargetEnvironment, String> {
    val helpersContainerVolumesFrom = PyDockerProcessUtil.getHelpersContainerVolumesFrom(targetEnvironmentRequest.docker)
    for (volumesFrom in helpersContainerVolumesFrom) {
      targetEnvironmentRequest.addVolumesFrom(volumesFrom)
    }

    return TargetEnvironmentFunctions.constant("/opt/.pycharm_helpers")
  }
}
