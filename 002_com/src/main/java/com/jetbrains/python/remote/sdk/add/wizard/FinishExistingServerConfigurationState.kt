/*
 * Final wizard step that builds a remote Python SDK from an existing web server configuration. Its
 * form is pre-filled with that configuration's credentials and with the given username, host and
 * port. Every validation change in the form is passed on to the wizard listener, so the wizard can
 * refresh its controls. Going back returns the state this one was created from. Finishing creates
 * the SDK from the existing config and the interpreter path typed into the form.
 */
package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.remote.RemoteSdkException
import com.intellij.ssh.SshSession
import com.intellij.util.ExceptionUtil
import com.jetbrains.plugins.webDeployment.config.WebDeploymentCredentialHelper
import com.jetbrains.plugins.webDeployment.config.WebServerConfig
import com.jetbrains.python.remote.sdk.add.createSdkFromExistingServerConfiguration
import com.jetbrains.python.remote.sdk.add.wizard.ui.SshAdditionalConfigurationForm
import com.jetbrains.python.remote.sdk.add.wizard.ui.ValidationStatusListener

class FinishExistingServerConfigurationState(username: String,
                                             host: String,
                                             port: Int,
                                             override val listener: InternalStateListener,
                                             sshSession: SshSession,
                                             override val project: Project?,
                                             private val existingSdks: List<Sdk>,
                                             private val existingWebServerConfig: WebServerConfig,
                                             private val previousState: CreateSshInterpreterWizardState) : AbstractFinishState() {
  /**
   * Credentials come from the existing server configuration, so the user does not enter them again
   * in this step.
   */
  override val form: SshAdditionalConfigurationForm = SshAdditionalConfigurationForm(project,
                                                                                    WebDeploymentCredentialHelper.getRemoteCredentials(existingWebServerConfig),
                                                                                    username,
                                                                                    host,
                                                                                    port)
  /**
   * This init block must stay below the form property, because Kotlin runs initializers in the
   * order they are declared. If it moved above, form would still be null when setListener is
   * called.
   */
  init {
    form.setListener(object : ValidationStatusListener {
      override fun onValidationStatusChanged() {
        listener.onControlsChanged()
      }
    })
  }

  /**
   * Returns the state this one was built with, unchanged, so going back shows the previous step as
   * it was left.
   */
  override fun previous(): CreateSshInterpreterWizardState {
    return previousState
  }

  /**
   * Path mappings are saved only after the SDK has been created. If creation throws, nothing is
   * saved. A RemoteSdkException is logged at debug level and then rethrown, so the caller still
   * sees the failure.
   */
  override fun finish(): Sdk {
    try {
      val sdk = createSdkFromExistingServerConfiguration(project,
                                                         existingWebServerConfig,
                                                         existingSdks,
                                                         form.interpreterPath)
      savePathMappingSettingsOnFinish(existingWebServerConfig)
      return sdk
    } catch (e: RemoteSdkException) {
      // Failures caused by an InterruptedException are not logged, so an interrupted creation
      // leaves no debug entry. The exception is still rethrown.
      if (!ExceptionUtil.causedBy(e, InterruptedException::class.java)) {
        LOG.debug(e)
      }
      throw e
    }
  }

  companion object {
    private val LOG = Logger.getInstance(FinishExistingServerConfigurationState::class.java)
  }
}
