/*
 * Builds target environment requests for Python interpreters that run inside a Vagrant machine,
 * starting from either of two kinds of SDK additional data. With target-aware data, the stored
 * configuration creates the request, and the request is kept only if it is a Vagrant request. With
 * remote SDK data, a Vagrant configuration is rebuilt from the stored credentials. In both cases,
 * remote SDK credentials are obtained through a callback and wrapped together with the request,
 * while the remaining overrides identify Vagrant configurations and name new SDKs.
 */
package com.jetbrains.python.remote

import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.execution.target.TargetEnvironmentType
import com.intellij.ide.IdeBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.remote.RemoteSdkCredentials
import com.intellij.remote.VagrantBasedCredentialsHolder
import com.intellij.remote.ext.CredentialsCase
import com.jetbrains.plugins.remotesdk.VagrantCredentialsType
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshRemoteEnvironmentRequest
import com.jetbrains.plugins.remotesdk.target.vagrant.VagrantEnvironmentConfiguration
import com.jetbrains.plugins.remotesdk.target.vagrant.VagrantEnvironmentRequest
import com.jetbrains.plugins.remotesdk.target.vagrant.VagrantTargetType
import com.jetbrains.python.remote.target.HelpersAwareSshTargetEnvironmentRequest
import com.jetbrains.python.run.PythonInterpreterTargetEnvironmentFactory
import com.jetbrains.python.sdk.add.target.TargetPanelExtension
import com.jetbrains.python.target.PyTargetAwareAdditionalData

class PyVagrantTargetEnvironmentFactory : PythonInterpreterTargetEnvironmentFactory {

  override fun getPythonTargetInterpreter(sdk: Sdk, project: Project): HelpersAwareSshTargetEnvironmentRequest? {
    // A missing configuration, a null request or a request that is not a Vagrant request all give
    // null.
    return when (val data = sdk.sdkAdditionalData) {
      is PyTargetAwareAdditionalData -> data.targetEnvironmentConfiguration?.createEnvironmentRequest(project)?.let { request ->
        when (request) {
          is VagrantEnvironmentRequest -> HelpersAwareSshTargetEnvironmentRequest(request, buildRemoteSdkCredentials(request, data))
          else -> null
        }
      }
      is PyRemoteSdkAdditionalData -> {
        // switchType reports its result through a callback, so the request is held in a Ref. If
        // the credentials are not the Vagrant type, nothing sets it, and the method returns null.
        val result = Ref<VagrantEnvironmentRequest>()
        data.connectionCredentials().switchType(
          CredentialsCase.create(VagrantCredentialsType.getInstance()) {
            val config = VagrantEnvironmentConfiguration().apply {
              vagrantFolder = it.vagrantFolder
              machineName = it.machineName
            }
            // The SSH request reuses the same configuration and takes its platform from the guest
            // machine.
            result.set(VagrantEnvironmentRequest(config, SshRemoteEnvironmentRequest(project, config, config.guestMachinePlatform)))
          }
        )
        // Credential production throws IllegalStateException when no credentials are delivered, so
        // a non-null request never comes with missing credentials.
        return result.get()?.let { HelpersAwareSshTargetEnvironmentRequest(it, produceRemoteSdkCredentials(data)) }
      }
      else -> null
    }
  }

  /**
   * Vagrant configurations get false, and every other configuration gets null.
   */
  override fun packageManagementSupported(evConfiguration: TargetEnvironmentConfiguration): Boolean? {
    return if (evConfiguration is VagrantEnvironmentConfiguration) {
      false
    }
    else null
  }

  override fun isFor(configuration: TargetEnvironmentConfiguration) = configuration is VagrantEnvironmentConfiguration

  /**
   * This check matches on the type id string rather than on the class, unlike isFor.
   */
  override fun isMutable(configuration: TargetEnvironmentConfiguration) = if (configuration.typeId == "vagrant") true else null

  override fun getTargetType(): TargetEnvironmentType<*> {
    return vagrantTargetType
  }

  /**
   * The message receives the machine name, a choice index (0 when the name is non-empty, 1
   * otherwise), a folder and the interpreter path. A null version prints as "unknown interpreter",
   * and a configuration that is not Vagrant gives null.
   */
  override fun getDefaultSdkName(project: Project?, data: PyTargetAwareAdditionalData, version: String?): String? {
    return (data.targetEnvironmentConfiguration as? VagrantEnvironmentConfiguration)?.let { config ->
      "Remote ${version ?: "unknown interpreter"} ${
        IdeBundle.message(
          "vagrant.vm.1.choice.0.0.1.at.2.3", config.machineName, if (StringUtil.isNotEmpty(config.machineName)) 0 else 1,

          FileUtil.getLocationRelativeToUserHome(config.vagrantFolder).let { shortConfigPath ->
            if (shortConfigPath.length < (config.vagrantFolder?.length ?: 0)) shortConfigPath else config.vagrantFolder
          },
          data.interpreterPath
        )
      }"
    }
  }

  override fun getPanelExtension(project: Project, configuration: TargetEnvironmentConfiguration): TargetPanelExtension? {
    return null
  }

  companion object {
    /**
     * One target type instance is created on first use and shared by every factory instance.
     */
    private val vagrantTargetType by lazy { VagrantTargetType() }
    private fun buildRemoteSdkCredentials(request: VagrantEnvironmentRequest,
                                          targetAwareAdditionalData: PyTargetAwareAdditionalData): RemoteSdkCredentials {
      // A null Vagrant folder fails here with IllegalStateException before any credentials are
      // built.
      val vagrantFolder = checkNotNull(request.configuration.vagrantFolder) { "Vagrant folder must be specified" }
      val vagrantCredentials = VagrantBasedCredentialsHolder(vagrantFolder, request.configuration.machineName)
      // The target-aware data is copied into remote SDK data so that both branches obtain
      // credentials through the same routine.
      val sdkAdditionalData = PyRemoteSdkAdditionalData(targetAwareAdditionalData.interpreterPath)
      sdkAdditionalData.setCredentials(VagrantCredentialsType.getInstance().credentialsKey, vagrantCredentials)

      return produceRemoteSdkCredentials(sdkAdditionalData)
    }

    private fun produceRemoteSdkCredentials(additionalData: PyRemoteSdkAdditionalData): RemoteSdkCredentials {
      // the callback stores the credentials; if it never delivers them, an exception is thrown
      var remoteSdkCredentials: RemoteSdkCredentials? = null
      additionalData.produceRemoteSdkCredentials(null, true) { credentials: PyRemoteSdkCredentials ->
        remoteSdkCredentials = credentials
      }
      // A callback that never runs leaves the variable null, which makes this throw.
      return remoteSdkCredentials ?: throw IllegalStateException("SSH credentials cannot be obtained")
    }
  }
}
