/*
 * Turns a Python SDK's stored remote settings into an SSH-style target environment request, and
 * answers questions about SSH and web-deployment target configurations: package management
 * support, mutability, default SDK names and setup panels. getPythonTargetInterpreter handles two
 * kinds of SDK data: target-aware data that already holds a configuration, and remote SDK data
 * whose credentials are first turned into a web-deployment configuration. In both cases the
 * request is wrapped together with remote SDK credentials that carry the SDK's helpers and
 * interpreter paths. Methods return null for configurations the factory does not recognise.
 */
package com.jetbrains.python.remote

import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.execution.target.TargetEnvironmentRequest
import com.intellij.execution.target.TargetEnvironmentType
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.Ref
import com.intellij.remote.RemoteSdkCredentials
import com.intellij.remote.ext.CredentialsCase
import com.jetbrains.plugins.remotesdk.SshCredentialsType
import com.jetbrains.plugins.remotesdk.WebDeploymentCredentialsType
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshRemoteEnvironmentRequest
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshTargetEnvironmentConfiguration
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshTargetEnvironmentConfigurationBase
import com.jetbrains.plugins.remotesdk.target.webDeployment.WebDeploymentTargetEnvironmentConfiguration
import com.jetbrains.plugins.remotesdk.target.webDeployment.WebDeploymentTargetType
import com.jetbrains.python.remote.sdk.add.target.PySshTargetPanelExtension
import com.jetbrains.python.remote.target.HelpersAwareSshTargetEnvironmentRequest
import com.jetbrains.python.run.PythonInterpreterTargetEnvironmentFactory
import com.jetbrains.python.sdk.add.target.TargetPanelExtension
import com.jetbrains.python.target.PyTargetAwareAdditionalData

class PySshTargetEnvironmentFactory : PythonInterpreterTargetEnvironmentFactory {
  override fun getPythonTargetInterpreter(sdk: Sdk, project: Project): HelpersAwareSshTargetEnvironmentRequest? {
    val targetAwareAdditionalData = sdk.sdkAdditionalData
    if (targetAwareAdditionalData is PyTargetAwareAdditionalData) {
      // A missing configuration yields null here, and any request that is not an
      // SshRemoteEnvironmentRequest is also dropped as null.
      return targetAwareAdditionalData.targetEnvironmentConfiguration?.createEnvironmentRequest(project)?.let {
        when (it) {
          is SshRemoteEnvironmentRequest ->
            HelpersAwareSshTargetEnvironmentRequest(it, it.buildRemoteSdkCredentials(targetAwareAdditionalData))
          else -> null
        }
      }
    }
    else if (targetAwareAdditionalData is PyRemoteSdkAdditionalData) {
      // The credentials case below runs inside a callback that cannot return a value, so it stores
      // its request in this Ref to be read after switchType finishes.
      val targetEnvironmentRequest = Ref<TargetEnvironmentRequest>()

      val panel = targetAwareAdditionalData.connectionCredentials()
      // switchType runs only the case whose type matches the stored credentials; if none matches,
      // the Ref stays empty.
      panel.switchType(
        CredentialsCase.create(SshCredentialsType.getInstance()) {
          TODO("[targets-api.py] `SshCredentialsType` seems to be deprecated! check it!")
        },
        CredentialsCase.create(WebDeploymentCredentialsType.getInstance()) { credentials ->
          val myState = WebDeploymentTargetEnvironmentConfiguration.MyState().apply {
            webServerConfigId = credentials.webServerConfigId
          }
          targetEnvironmentRequest.set(
            WebDeploymentTargetEnvironmentConfiguration().apply { loadState(myState) }.createEnvironmentRequest(project))
        })

      // An empty Ref, meaning no case produced a request, makes the whole method return null.
      return targetEnvironmentRequest.get()?.let {
        if (it is SshRemoteEnvironmentRequest) {
          // The sudo flag can only be set on SSH requests; other request kinds are still wrapped,
          // just without it.
          it.runAsSudoViaRoot = targetAwareAdditionalData.isRunAsRootViaSudo
        }
        HelpersAwareSshTargetEnvironmentRequest(it, targetAwareAdditionalData.produceRemoteSdkCredentials())
      }
    }
    return null
  }

  override fun packageManagementSupported(evConfiguration: TargetEnvironmentConfiguration): Boolean? {
    // Any configuration derived from the SSH base counts as supporting package management; for the
    // rest the answer is left as null.
    if (evConfiguration is SshTargetEnvironmentConfigurationBase) return true
    return null
  }

  override fun isFor(configuration: TargetEnvironmentConfiguration): Boolean {
    return configuration is SshTargetEnvironmentConfiguration
  }

  override fun getTargetType(): TargetEnvironmentType<*> {
    // The same lazily created web-deployment type instance is returned on every call.
    return webDeploymentTargetType
  }

  override fun isMutable(configuration: TargetEnvironmentConfiguration): Boolean? {
    // Only configurations whose type id equals the web-deployment id are reported mutable; others
    // get null.
    if (configuration.typeId == WebDeploymentTargetType.TYPE_ID) return true
    return null
  }

  override fun getDefaultSdkName(project: Project?, data: PyTargetAwareAdditionalData, version: String?): String? {
    val conf = data.targetEnvironmentConfiguration
    // Both configuration kinds go to the same private overload; any other kind, or no
    // configuration, gives null.
    if (conf is SshTargetEnvironmentConfiguration) {
      return getDefaultSdkName(project, conf, version, data.interpreterPath)
    }
    else if (conf is WebDeploymentTargetEnvironmentConfiguration) {
      return getDefaultSdkName(project, conf, version, data.interpreterPath)
    }
    return null
  }

  private fun getDefaultSdkName(project: Project?,
                                conf: SshTargetEnvironmentConfigurationBase,
                                interpreterVersion: String?,
                                interpreterPath: String): @NlsSafe String {
    // Example: user dev, host box and port 22 give dev@box:22.
    val host = conf.findSshConfig(project)?.let { "${it.username}@${it.host}:${it.port}" }
    return "Remote ${interpreterVersion ?: "unknown interpreter"} (sftp://$host$interpreterPath)"
  }

  override fun getPanelExtension(project: Project, configuration: TargetEnvironmentConfiguration): TargetPanelExtension? {
    if (configuration is WebDeploymentTargetEnvironmentConfiguration) {
      return PySshTargetPanelExtension(project, configuration)
    }
    return null
  }

  companion object {
    private val webDeploymentTargetType by lazy { WebDeploymentTargetType() }

    /**
     * Throws IllegalStateException when the request's configuration has no remote credentials.
     * Otherwise the found credentials are copied, and then the helpers and interpreter paths are
     * replaced with the SDK's own.
     */
    fun SshRemoteEnvironmentRequest.buildRemoteSdkCredentials(targetAwareAdditionalData: PyTargetAwareAdditionalData): RemoteSdkCredentials {
      val remoteCredentials = configuration.findRemoteCredentials(null)
                              ?: error("Cannot find remote credentials for target config $configuration")
      return PyRemoteSdkCredentialsHolder().apply {
        copyFrom(remoteCredentials)
        helpersPath = targetAwareAdditionalData.helpersPath
        interpreterPath = targetAwareAdditionalData.interpreterPath
      }
    }

    private fun PyRemoteSdkAdditionalData.produceRemoteSdkCredentials(): RemoteSdkCredentials {
      var element: RemoteSdkCredentials? = null
      // The callback stores the credentials it receives in element; if it never runs, element
      // stays null and error below throws.
      this.produceRemoteSdkCredentials(null, true) { credentials: PyRemoteSdkCredentials -> element = credentials }
      return element ?: error("SSH credentials cannot be obtained")
    }

  }
}
