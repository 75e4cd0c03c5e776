/*
 * Builds the default deployment path mappings for a project: one mapping from the project base
 * path to a randomly numbered folder under /tmp, or an empty list when the project has no base
 * path.
 */
@file:JvmName("DeploymentPathMappings")

package com.jetbrains.python.remote.sdk.add

import com.intellij.openapi.project.Project
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping

fun createDefaultDeploymentPathMappings(project: Project): List<DeploymentPathMapping> {
  val files: MutableList<DeploymentPathMapping> = ArrayList()
  val projectPath: String? = project.basePath
  if (projectPath != null) {
    val mapping: DeploymentPathMapping = DeploymentPathMapping()
    mapping.setLocalPath(projectPath)
    mapping.setDeployPath(getDefaultProjectDeployPath())
    files.add(mapping)
  }
  return files
}

private fun getDefaultProjectDeployPath(): String {
  // Math.random() times 1000 is rounded, so the suffix runs from 0 to 1000; for example 0.4567
  // gives 456.7, rounded to 457, and so "/tmp/pycharm_project_457".
  return "/tmp/pycharm_project_" + Math.round(Math.random() * 1000)
}
