/*
 * Turns a Python SDK's additional data into a helpers-aware Docker target request and answers
 * Docker-specific questions for the interpreter framework. SDKs that store Docker credentials go
 * through createDockerEnvironmentRequest, which finds the named Docker server and builds a
 * pull-image configuration. Target-aware SDKs get their request from TargetBasedSdks, and only
 * Docker requests are wrapped. The capability checks give a definite answer only for Docker
 * configurations and return null for anything else. The default SDK name is built from the
 * configured image tag.
 */
package com.jetbrains.python.docker.run

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.remote.DockerCredentialsHolder
import com.intellij.docker.remote.DockerCredentialsType
import com.intellij.docker.remote.run.target.DockerRemoteRequest
import com.intellij.docker.remote.run.target.configuration.DockerTargetEnvironmentConfiguration
import com.intellij.docker.remote.run.target.configuration.DockerTargetType
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.target.TargetBasedSdks
import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.execution.target.TargetEnvironmentType
import com.intellij.execution.wsl.target.WslTargetType
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.util.Ref
import com.intellij.remote.ext.CredentialsCase
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.jetbrains.python.docker.run.target.HelpersAwareDockerTargetEnvironmentRequest
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData
import com.jetbrains.python.run.PythonInterpreterTargetEnvironmentFactory
import com.jetbrains.python.run.target.HelpersAwareTargetEnvironmentRequest
import com.jetbrains.python.sdk.add.target.TargetPanelExtension
import com.jetbrains.python.target.PyTargetAwareAdditionalData

class PyDockerTargetEnvironmentFactory : PythonInterpreterTargetEnvironmentFactory {
  /**
   * WSL is the only foreign target type listed as one that can probably run code.
   */
  private val canProbablyRunCodeForeignTypes: List<Class<out TargetEnvironmentType<*>>> = listOf(WslTargetType::class.java)

  override fun getCanProbablyRunCodeForeignTypes(): List<Class<out TargetEnvironmentType<*>>> {
    return canProbablyRunCodeForeignTypes
  }

  override fun getPythonTargetInterpreter(sdk: Sdk, project: Project): HelpersAwareTargetEnvironmentRequest? {
    return when (val it = sdk.sdkAdditionalData) {
      is PyRemoteSdkAdditionalData -> {
        // A Ref is used because switchType hands its result to a callback. If the credentials are
        // not of the Docker type, the callback never runs and the method returns null.
        val result = Ref<HelpersAwareTargetEnvironmentRequest>()
        it.connectionCredentials().switchType(
          CredentialsCase.create(DockerCredentialsType.getInstance()) { dockerCredentialsHolder ->
            val dockerEnvironmentRequest = createDockerEnvironmentRequest(dockerCredentialsHolder)
            result.set(HelpersAwareDockerTargetEnvironmentRequest(dockerEnvironmentRequest))
          })
        result.get()
      }
      is PyTargetAwareAdditionalData -> {
        it.targetEnvironmentConfiguration?.apply {
          val projectSettings = ProjectManager.getInstance().defaultProject
          createEnvironmentRequest(projectSettings)
        }
        // If the request built for this project is not a DockerRemoteRequest, the safe cast yields
        // null and so does the method.
        val targetEnvironmentRequest = TargetBasedSdks.getTargetEnvironmentRequest(it, project)
        (targetEnvironmentRequest as? DockerRemoteRequest)?.let { HelpersAwareDockerTargetEnvironmentRequest(it) }
      }
      else -> null
    }
  }

  override fun packageManagementSupported(evConfiguration: TargetEnvironmentConfiguration): Boolean? {
    // Docker configurations are reported as not supporting package management. null means no
    // opinion for other configuration types.
    return if (evConfiguration is DockerTargetEnvironmentConfiguration) false else null
  }


  override fun getTargetType(): TargetEnvironmentType<*> {
    return getDockerTargetType()
  }

  override fun isMutable(configuration: TargetEnvironmentConfiguration): Boolean? {
    // Same pattern: Docker configurations are reported immutable, and null is returned for
    // anything else.
    return if (configuration is DockerTargetEnvironmentConfiguration) false else null

  }

  override fun getDefaultSdkName(project: Project?,
                                 data: PyTargetAwareAdditionalData,
                                 version: String?): String? {
    // For example, pull mode with tag "python:3.11" and version "Python 3.11" gives "Remote Python
    // 3.11 Docker (python:3.11)". A null version becomes "unknown interpreter", and a non-Docker
    // configuration yields null.
    return (data.targetEnvironmentConfiguration as? DockerTargetEnvironmentConfiguration)?.run {
      val imageTag = with(values) {
        // In build mode the built image tag is used, otherwise the tag to pull.
        if (buildNotPull) buildImageConfig.builtImageTag else pullImageConfig.tagToPull
      }
      "Remote ${version ?: "unknown interpreter"} Docker ($imageTag)"
    }
  }

  override fun getPanelExtension(project: Project, configuration: TargetEnvironmentConfiguration): TargetPanelExtension? {
    // Docker targets add no extra panel to the SDK setup UI.
    return null
  }

  override fun isFor(configuration: TargetEnvironmentConfiguration): Boolean {
    return configuration is DockerTargetEnvironmentConfiguration
  }

  override fun needAssociateWithModule(): Boolean {
    return true
  }

  private fun createDockerEnvironmentRequest(holder: DockerCredentialsHolder): DockerRemoteRequest {
    // The server is looked up by the credentials' account name among Docker cloud servers. A
    // missing server is an IllegalStateException rather than a null request.
    val server = RemoteServersManager.getInstance().findByName(holder.accountName, DockerCloudType.getInstance())
                 ?: throw IllegalStateException("Cannot find Docker Server ${holder.accountName}")

    // This cast assumes any server of the Docker cloud type carries a DockerCloudConfiguration.
    val dockerCloudConfiguration = server.configuration as DockerCloudConfiguration

    val dockerRemoteRuntime = RemoteDockerRuntime.create(dockerCloudConfiguration, null)
    val dockerTargetEnvironmentConfiguration = DockerTargetEnvironmentConfiguration()
    dockerTargetEnvironmentConfiguration.values.setDockerServerName(holder.accountName)
    // Credential-based SDKs always run in pull mode, using the credentials' image name as the tag
    // to pull.
    dockerTargetEnvironmentConfiguration.values.setBuildNotPull(false)
    dockerTargetEnvironmentConfiguration.values.pullImageConfig.tagToPull = holder.imageName
    return DockerRemoteRequest(dockerRemoteRuntime, dockerTargetEnvironmentConfiguration)
  }

  companion object {
    /**
     * findExtensionOrFail throws if no DockerTargetType extension is registered, so callers never
     * get null.
     */
    fun getDockerTargetType(): DockerTargetType =
      TargetEnvironmentType.EXTENSION_NAME.findExtensionOrFail(DockerTargetType::class.java)

  }
}
