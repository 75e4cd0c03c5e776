// Stand-in for the IDE host's WSL root mappings: only what this plug-in calls.
@file:JvmName("WslRootMappings")
package com.intellij.execution.wsl

import com.intellij.util.PathMappingSettings

/** The distribution's root (as a Windows UNC path) mapped to "/". */
val WSLDistribution.rootMappings: List<PathMappingSettings.PathMapping>
  get() = listOf(PathMappingSettings.PathMapping(uncRootPath.toString(), "/"))
