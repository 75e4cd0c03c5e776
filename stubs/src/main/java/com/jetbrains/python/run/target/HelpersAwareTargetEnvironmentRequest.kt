// Stand-in for the host Python plug-in's HelpersAwareTargetEnvironmentRequest: a target request that can put the
// Python helpers on the target.
package com.jetbrains.python.run.target

import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetEnvironmentRequest
import java.util.function.Function

interface HelpersAwareTargetEnvironmentRequest {
  val targetEnvironmentRequest: TargetEnvironmentRequest

  fun preparePyCharmHelpers(): Function<TargetEnvironment, String>
}
