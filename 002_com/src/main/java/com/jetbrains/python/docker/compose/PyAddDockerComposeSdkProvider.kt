package com.jetbrains.python.docker.compose

import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.python.sdk.add.PyAddSdkProvider
import com.jetbrains.python.sdk.add.PyAddSdkView

/**
 * Creates the Docker Compose view for adding a Python SDK.
 */
class PyAddDockerComposeSdkProvider : PyAddSdkProvider {

  /**
   * Returns a new panel on each call; project may be null.
   */
  override fun createView(project: Project?, newProjectPath: String?, existingSdks: List<Sdk>)
    : PyAddSdkView =
    PyAddDockerComposeSdkPanel(project, existingSdks)
}
