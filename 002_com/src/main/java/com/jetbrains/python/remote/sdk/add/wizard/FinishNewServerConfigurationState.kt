/*
 * Final wizard step for a newly described SSH server: it shows an additional-configuration form
 * built from the server data and, on finish, creates the SDK from that data and the form's
 * interpreter path and sudo choice. When automatic upload is enabled, it first checks over SFTP
 * whether any mapped remote directory already exists and asks the user to confirm overwriting.
 * Only after the SDK is created are path mappings saved and notifications for the new SSH and
 * deployment configurations scheduled. The form's validation changes are forwarded to the wizard
 * listener, and going back returns the state passed in at construction.
 */
package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.ui.Messages
import com.intellij.remote.RemoteSdkException
import com.intellij.ssh.connectionBuilder
import com.intellij.util.ExceptionUtil
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping
import com.jetbrains.python.remote.sdk.add.createSdkFromNewServerConfiguration
import com.jetbrains.python.remote.sdk.add.wizard.ui.SshAdditionalConfigurationForm
import com.jetbrains.python.remote.sdk.add.wizard.ui.ValidationStatusListener
import com.jetbrains.python.sdk.add.CreateSdkInterrupted

class FinishNewServerConfigurationState(override val listener: InternalStateListener,
                                        override val project: Project?,
                                        private val module: Module?,
                                        private val existingSdks: List<Sdk>,
                                        private val newDeploymentServerData: NewDeploymentServerData,
                                        private val previousState: CreateSshInterpreterWizardState) : AbstractFinishState() {

  override val form: SshAdditionalConfigurationForm = SshAdditionalConfigurationForm(
    project, newDeploymentServerData.remoteCredentialsWithAuth, newDeploymentServerData.username, newDeploymentServerData.host,
    newDeploymentServerData.port
  )

  override fun previous(): CreateSshInterpreterWizardState = previousState

  override fun finish(): Sdk {
    // The remote check runs only with automatic upload on, since only then can existing remote
    // files be overwritten.
    if (form.isUploadChanges) {
      checkFolderExists()
    }
    try {
      return createSdkFromNewServerConfiguration(
        project,
        module,
        newDeploymentServerData.newSshUiData,
        newDeploymentServerData.webServerConfig,
        existingSdks,
        form.interpreterPath,
        form.isRunAsRootViaSudo).also {
        // These run inside also, so only after SDK creation returned normally; the created SDK is
        // still the result.
        savePathMappingSettingsOnFinish(newDeploymentServerData.webServerConfig)
        notifyLaterThatSshConfigurationCreated(project, newDeploymentServerData.newSshUiData.config)
        notifyLaterThatDeploymentConfigurationCreated(project, newDeploymentServerData.webServerConfig)
      }
    }
    catch (e: RemoteSdkException) {
      // Interruptions are not logged, but every RemoteSdkException is rethrown either way.
      if (!ExceptionUtil.causedBy(e, InterruptedException::class.java)) {
        LOG.debug(e)
      }
      throw e
    }
  }

  /**
   * Choosing Back in the dialog throws CreateSdkInterrupted, which ends finish before any SDK is
   * created or settings are saved.
   */
  private fun checkFolderExists() {
    val sftpChannel = newDeploymentServerData.remoteCredentialsWithAuth
      .connectionBuilder(project)
      .withConnectionTimeout(0)
      .openSftpChannel(60)
    var exists = false
    // Mappings without a deploy path are dropped; with no remaining roots, no dialog is shown.
    val roots = form.deploymentPathMappings.mapNotNull { obj: DeploymentPathMapping -> obj.deployPath }
    for (root in roots) {
      val file = sftpChannel.file(root)
      // The loop does not stop at the first match; it checks every root, and a single existing one
      // is enough to warn.
      if (file.exists()) exists = true
    }
    if (exists) {
      if (Messages.showYesNoDialog(
          "Automatic upload will overwrite any remote files now, and whenever you make changes locally." +
          " Disable automatic upload to manage your files manually.",
          "Directory Exists", "Overwrite", "Back", Messages.getWarningIcon()
        ) == Messages.NO) {
        throw CreateSdkInterrupted()
      }
    }
  }

  companion object {
    private val LOG = Logger.getInstance(FinishNewServerConfigurationState::class.java)
  }

  init {
    // Keeps the wizard's buttons in step with the form's validation state.
    form.listener = (object : ValidationStatusListener {
      override fun onValidationStatusChanged() {
        listener.onControlsChanged()
      }
    })
  }
}
