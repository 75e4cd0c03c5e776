// Stand-in for the IDE host's target-based SDK functions: the target request of a target-based SDK.
@file:JvmName("TargetBasedSdksKt")
package com.intellij.execution.target

import com.intellij.openapi.project.Project
import com.jetbrains.python.target.PyTargetAwareAdditionalData

fun PyTargetAwareAdditionalData.getTargetEnvironmentRequest(project: Project): TargetEnvironmentRequest? =
  TargetBasedSdks.getTargetEnvironmentRequest(this, project)
