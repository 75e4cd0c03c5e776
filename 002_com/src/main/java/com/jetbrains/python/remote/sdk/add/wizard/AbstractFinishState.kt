/*
 * The last wizard step: it shows the additional-configuration form and lets the user only go back
 * or finish, since there is no next step. Finish is enabled only while the form is valid.
 * Subclasses get a helper that stores the form's deployment path mappings and publish options for
 * the chosen server.
 */
package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.jetbrains.plugins.webDeployment.config.PublishConfig
import com.jetbrains.plugins.webDeployment.config.WebServerConfig
import com.jetbrains.python.remote.sdk.add.wizard.ui.SshAdditionalConfigurationForm
import com.jetbrains.python.sdk.add.PyAddSdkDialogFlowAction
import java.awt.Component

internal abstract class AbstractFinishState : CreateSshInterpreterWizardState {
  protected abstract val project: Project?
  protected abstract val form: SshAdditionalConfigurationForm

  override val component: Component
    get() = form.mainPanel

  override val actions: Map<PyAddSdkDialogFlowAction, Boolean>
    get() {
      // Previous is always enabled, while Finish follows form.isValid, so an invalid form keeps
      // the wizard from completing.
      return mapOf(
        PyAddSdkDialogFlowAction.PREVIOUS.enabled(),
        PyAddSdkDialogFlowAction.FINISH to form.isValid
      )
    }

  override fun next(): CreateSshInterpreterWizardState {
    throw UnsupportedOperationException()
  }

  override fun validateAll(): List<ValidationInfo> = emptyList()

  protected fun savePathMappingSettingsOnFinish(webServerConfig: WebServerConfig) {
    val project = project
    // A server config without an id throws here, before the mappings are read, even when nothing
    // would be stored.
    val serverId = webServerConfig.id ?: throw IllegalStateException("Deployment server config id must not be null")
    val pathMappings = form.deploymentPathMappings
    // Nothing is stored when the form has no mappings, when there is no project, or when the
    // project is the default one.
    if (pathMappings.isNotEmpty() && project != null && !project.isDefault) {
      val publishConfig = PublishConfig.getInstance(project)
      publishConfig.setPathMappings(serverId, pathMappings)
      DeploymentConfigurationUtil.setupPublishOptions(project, webServerConfig, publishConfig, form.isUploadChanges)
    }
  }
}
