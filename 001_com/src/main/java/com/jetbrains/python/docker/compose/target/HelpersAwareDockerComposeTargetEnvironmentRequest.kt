/*
 * Wraps a Docker Compose environment request and prepares Python helpers for it.
 * preparePyCharmHelpers sets the request's shared volume from its Docker runtime and reports a
 * fixed helpers path inside the container.
 */
package com.jetbrains.python.docker.compose.target

import com.intellij.docker.remote.compose.target.DockerComposeEnvironmentRequest
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.value.constant
import com.jetbrains.python.docker.PyDockerProcessUtil
import com.jetbrains.python.run.target.HelpersAwareTargetEnvironmentRequest
import java.util.function.Function

class HelpersAwareDockerComposeTargetEnvironmentRequest(override val targetEnvironmentRequest: DockerComposeEnvironmentRequest) : HelpersAwareTargetEnvironmentRequest {

  override fun preparePyCharmHelpers(): Function<TargetEnvironment, String> {
    targetEnvironmentRequest.sharedVolume = PyDockerProcessUtil.getPyCharmHelpersSharedVolume(targetEnvironmentRequest.dockerRuntime)
    // The returned function ignores the environment it is given, so every environment maps to the
    // same helpers path.
    return constant("/opt/.pycharm_helpers")
  }
}
