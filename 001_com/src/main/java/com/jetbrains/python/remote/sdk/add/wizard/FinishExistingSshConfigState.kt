/*
 * Final wizard step that builds a remote Python SDK from an SSH config that already exists. Its
 * form is seeded with credentials copied from that config plus the given username, host and port.
 * It collects the interpreter path and the sudo flag, and passes every validation change on to the
 * wizard listener. On finish it registers a new deployment server that wraps the config, queues a
 * notification, creates the SDK and then saves the path mappings.
 */
package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.remote.RemoteSdkException
import com.intellij.ssh.SshSession
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.util.ExceptionUtil
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager
import com.jetbrains.plugins.webDeployment.config.WebServerConfig
import com.jetbrains.python.remote.sdk.add.createSdkFromExistingServerConfiguration
import com.jetbrains.python.remote.sdk.add.wizard.ui.SshAdditionalConfigurationForm
import com.jetbrains.python.remote.sdk.add.wizard.ui.ValidationStatusListener

/**
 * State for creating an SDK from existing SSH credentials
 */
class FinishExistingSshConfigState(
  username: String,
  host: String,
  port: Int,
  override val listener: InternalStateListener,
  sshSession: SshSession,
  override val project: Project?,
  private val module: Module?,
  private val existingSdks: List<Sdk>,
  private val existingSshConfig: SshConfig,
  private val previousState: CreateSshInterpreterWizardState
) : AbstractFinishState() {
  /**
   * Built during construction, so the init block below can attach its listener straight away.
   */
  override val form: SshAdditionalConfigurationForm = SshAdditionalConfigurationForm(project, existingSshConfig.copyToCredentials(),
                                                                                    username, host, port)

  /**
   * Without this hook the wizard would not re-evaluate its controls when the form's validation
   * status changes.
   */
  init {
    form.listener = (object : ValidationStatusListener {
      override fun onValidationStatusChanged() {
        listener.onControlsChanged()
      }
    })
  }

  /**
   * Returns the same state instance that was passed in, so stepping back keeps that step's input.
   */
  override fun previous() = previousState

  override fun finish(): Sdk {
    try {
      // The new server takes the SSH config's name and holds the same SshConfig object, not a copy
      // of it.
      val server = WebServerConfig(WebServerConfig.getNextId())
      server.name = existingSshConfig.name
      server.fileTransferConfig.sshConfig = existingSshConfig
      // The server is added and the notification queued before the SDK is created. If creation
      // throws, the server stays registered.
      GroupedServersConfigManager.getInstance(project).addServer(server)
      notifyLaterThatDeploymentConfigurationCreated(project, server)
      val sdk = createSdkFromExistingServerConfiguration(project, module, existingSshConfig, server, existingSdks, form.interpreterPath,
                                                         form.isRunAsRootViaSudo)
      // Only reached after SDK creation has returned without throwing.
      savePathMappingSettingsOnFinish(server)
      return sdk
    }
    catch (e: RemoteSdkException) {
      // Exceptions caused by an InterruptedException are not logged, but every RemoteSdkException
      // is rethrown unchanged either way.
      if (!ExceptionUtil.causedBy(e, InterruptedException::class.java)) {
        LOG.debug(e)
      }
      throw e
    }
  }

  companion object {
    private val LOG = Logger.getInstance(FinishExistingSshConfigState::class.java)
  }
}
