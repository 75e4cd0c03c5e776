/*
 * Connects Docker Compose to the Python interpreter target machinery. getPythonTargetInterpreter
 * builds a Compose environment request from an SDK's additional data, adds the project directory
 * as an upload, and wraps the request so helpers can be prepared. The other overrides report which
 * configurations this factory handles, that they are immutable and lack package management, how
 * SDKs are named, and which foreign target type may run their code.
 */
package com.jetbrains.python.docker.compose.target

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.remote.DockerComposeCredentialsHolder
import com.intellij.docker.remote.compose.target.DockerComposeEnvironmentRequest
import com.intellij.docker.remote.compose.target.DockerComposeTargetEnvironmentConfiguration
import com.intellij.docker.remote.compose.target.DockerComposeTargetType
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.execution.target.TargetEnvironmentType
import com.intellij.execution.target.getTargetEnvironmentRequest
import com.intellij.execution.wsl.target.WslTargetType
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData
import com.jetbrains.python.run.PythonInterpreterTargetEnvironmentFactory
import com.jetbrains.python.run.target.HelpersAwareTargetEnvironmentRequest
import com.jetbrains.python.sdk.add.target.TargetPanelExtension
import com.jetbrains.python.target.PyTargetAwareAdditionalData
import java.nio.file.Paths

class PyDockerComposeTargetEnvironmentFactory : PythonInterpreterTargetEnvironmentFactory {
  override fun getPythonTargetInterpreter(sdk: Sdk, project: Project): HelpersAwareTargetEnvironmentRequest? {
    // Two data shapes are accepted. Remote SDK data holding Compose credentials gets a request
    // built here. Target-aware data supplies its own request, used only if it is a Compose
    // request. Anything else, including other credential types, gives null.
    val request: DockerComposeEnvironmentRequest? = when (val sdkAdditionalData = sdk.sdkAdditionalData) {
      is PyRemoteSdkAdditionalData -> when (val credentialsHolder = sdkAdditionalData.connectionCredentials().credentials) {
        is DockerComposeCredentialsHolder -> createDockerComposeEnvironmentRequest(credentialsHolder)
        else -> null
      }
      is PyTargetAwareAdditionalData -> sdkAdditionalData.getTargetEnvironmentRequest(project) as? DockerComposeEnvironmentRequest
      else -> null
    }

    if (request == null) return null

    // The upload is added before wrapping, so the wrapped request already carries the project
    // directory.
    addProjectBasePathToUploads(request, project)

    return HelpersAwareDockerComposeTargetEnvironmentRequest(request)
  }

  override fun packageManagementSupported(evConfiguration: TargetEnvironmentConfiguration): Boolean? {
    // Compose configurations get an explicit false, while every other configuration gets null
    // rather than a yes or no.
    return when (evConfiguration) {
      is DockerComposeTargetEnvironmentConfiguration -> false
      else -> null
    }
  }

  override fun getTargetType(): TargetEnvironmentType<*> =
    TargetEnvironmentType.EXTENSION_NAME.findExtensionOrFail(DockerComposeTargetType::class.java)

  override fun isMutable(configuration: TargetEnvironmentConfiguration): Boolean = false

  override fun getDefaultSdkName(project: Project?, data: PyTargetAwareAdditionalData, version: String?): String? {
    val targetEnvironmentConfiguration = data.targetEnvironmentConfiguration
    if (targetEnvironmentConfiguration !is DockerComposeTargetEnvironmentConfiguration) {
      return null
    }
    val dockerService = targetEnvironmentConfiguration.serviceName
    // For version "3.9" and service "web" this yields "Remote 3.9 Docker Compose (web)". A null
    // version reads "unknown interpreter" instead.
    return "Remote ${version ?: "unknown interpreter"} Docker Compose ($dockerService)"
  }

  override fun getPanelExtension(project: Project, configuration: TargetEnvironmentConfiguration): TargetPanelExtension? {
    return null
  }

  override fun isFor(configuration: TargetEnvironmentConfiguration): Boolean {
    return configuration is DockerComposeTargetEnvironmentConfiguration
  }

  override fun getCanProbablyRunCodeForeignTypes(): List<Class<out TargetEnvironmentType<*>>> = listOf(WslTargetType::class.java)

  override fun needAssociateWithModule(): Boolean {
    return true
  }

  private fun createDockerComposeEnvironmentRequest(credentialsHolder: DockerComposeCredentialsHolder): DockerComposeEnvironmentRequest {
    // Unlike the credentials converter, a missing server here throws IllegalStateException through
    // error instead of returning null.
    val dockerServer = RemoteServersManager.getInstance()
                         .findByName(credentialsHolder.accountName, DockerCloudType.getInstance())
                       ?: error("Cannot find Docker Server ${credentialsHolder.accountName}")

    // The server found under the Docker cloud type is expected to carry a
    // DockerCloudConfiguration, from which the runtime is created.
    val dockerRuntime = RemoteDockerRuntime.create(dockerServer.configuration as DockerCloudConfiguration, null)
    val targetEnvironmentConfiguration = DockerComposeTargetEnvironmentConfiguration()
    targetEnvironmentConfiguration.dockerServer = dockerServer
    targetEnvironmentConfiguration.setConfigurationFiles(credentialsHolder.getComposeFilePaths())
    targetEnvironmentConfiguration.setServiceName(credentialsHolder.getComposeServiceName());
    return DockerComposeEnvironmentRequest(dockerRuntime, targetEnvironmentConfiguration)
  }

  private fun addProjectBasePathToUploads(request: DockerComposeEnvironmentRequest, project: Project) {
    // With no base path the request is left without a project upload.
    val basePath = project.basePath ?: return

    // A base path such as /work/app is uploaded to the persistent path /opt/project inside the
    // service.
    request.uploadVolumes.add(
      TargetEnvironment.UploadRoot(
        Paths.get(basePath),
        TargetEnvironment.TargetPath.Persistent(DEFAULT_PROJECT_DIR_PATH_IN_SERVICE),
        false)
    )
  }
}

private const val DEFAULT_PROJECT_DIR_PATH_IN_SERVICE: String = "/opt/project"
