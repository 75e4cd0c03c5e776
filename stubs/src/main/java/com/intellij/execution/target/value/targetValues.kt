// Stand-in for the IDE host's target value functions: a local path as it is on the (local) target.
@file:JvmName("TargetEnvironmentFunctionsKt")
package com.intellij.execution.target.value

import com.intellij.execution.target.TargetEnvironment
import java.nio.file.Path
import java.util.function.Function

fun targetPath(localPath: Path): Function<TargetEnvironment, String> = Function { localPath.toString() }

fun <T> constant(value: T): Function<TargetEnvironment, T> = TargetEnvironmentFunctions.constant(value)
