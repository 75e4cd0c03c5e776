// Stand-in for the remote-SDK plug-in's WebDeploymentTargetEnvironmentConfiguration: a deployment server as a target,
// with the folders synchronised to it.
package com.jetbrains.plugins.remotesdk.target.webDeployment

import com.intellij.execution.target.TargetPlatform
import com.intellij.openapi.project.Project
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.ui.unified.SshUiData
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshRemoteEnvironmentRequest
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshTargetEnvironmentConfigurationBase
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager

class WebDeploymentTargetEnvironmentConfiguration : SshTargetEnvironmentConfigurationBase(WebDeploymentTargetType.TYPE_ID) {
  var state: MyState = MyState()
    private set
  var deploymentPathMappings: List<DeploymentPathMapping> = ArrayList()
  var autoUploadProjectFiles: Boolean = false

  val webServerConfigId: String? get() = state.webServerConfigId

  /** The SSH config with what the user typed; null when there is none. */
  val sshUiData: SshUiData? get() = findSshConfig(null)?.let { SshUiData(it) }

  override fun createEnvironmentRequest(project: Project?): SshRemoteEnvironmentRequest =
    SshRemoteEnvironmentRequest(project, this, TargetPlatform.LINUX)

  /** The SSH config of the deployment server (looked up by its id), else the one set on this configuration. */
  override fun findSshConfig(project: Project?): SshConfig? {
    val server = state.webServerConfigId?.let { GroupedServersConfigManager.getInstance(project).findServer(it) }
    return server?.fileTransferConfig?.sshConfig ?: super.findSshConfig(project)
  }

  /** The deployment server this configuration names. */
  fun findWebServerConfig(project: Project?): com.jetbrains.plugins.webDeployment.config.WebServerConfig? =
    state.webServerConfigId?.let { GroupedServersConfigManager.getInstance(project).findServer(it) }

  fun loadState(state: MyState) {
    this.state = state
  }

  /** The stored form: the deployment server's id. */
  class MyState {
    @set:JvmName("assignWebServerConfigId")
    var webServerConfigId: String? = null

    fun setWebServerConfigId(id: String?) {
      webServerConfigId = id
    }
  }
}
