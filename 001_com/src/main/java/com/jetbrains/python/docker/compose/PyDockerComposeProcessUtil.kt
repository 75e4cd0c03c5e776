package com.jetbrains.python.docker.compose

import com.intellij.docker.agent.settings.DockerVolumeBinding
import com.intellij.docker.remote.run.common.VolumesBuilder
import com.intellij.execution.process.ProcessOutput
import com.intellij.openapi.project.Project
import com.intellij.util.PathMappingSettings
import com.jetbrains.python.remote.PyRemotePathMapper
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase
import com.jetbrains.python.remote.PythonRemoteInterpreterManager

/**
 * The Compose process helpers the console and the package manager use; they are the ones of
 * [DockerComposeProcessStarterManager].
 */
object PyDockerComposeProcessUtil {
  @JvmStatic
  fun setupVolumeBinds(project: Project?, additionalMappings: PathMappingSettings?): VolumesBuilder =
    DockerComposeProcessStarterManager.setupVolumeBinds(project, additionalMappings)

  /**
   * This only delegates; which of several bindings with the same container path is kept is decided
   * by DockerComposeProcessStarterManager.
   */
  @JvmStatic
  fun removeRepeatedContainerPaths(bindings: Array<DockerVolumeBinding>): Array<DockerVolumeBinding> =
    DockerComposeProcessStarterManager.removeRepeatedContainerPaths(bindings)

  /**
   * Runs the command once in the SDK's Compose service and returns its output; sudo is not asked for and helpers are
   * not checked.
   */
  @JvmStatic
  fun executeRemoteProcess(project: Project?,
                           command: Array<String>,
                           workingDir: String?,
                           sdkAdditionalData: PyRemoteSdkAdditionalDataBase,
                           pathMapper: PyRemotePathMapper): ProcessOutput =
    DockerComposeProcessStarterManager.getInstance().executeRemoteProcess(project, command, workingDir,
                                                                          PythonRemoteInterpreterManager.getInstance(),
                                                                          sdkAdditionalData, pathMapper, false, false)
}
