/*
 * Base for the last wizard step, which shows an extra SSH configuration form. Previous is always
 * enabled and Finish is enabled only while the form is valid; next throws and validateAll returns
 * no problems, so checks rest with the form.
 */
package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.jetbrains.plugins.remotesdk.savePathMappingsAndScheduleUpload
import com.jetbrains.plugins.webDeployment.config.WebServerConfig
import com.jetbrains.python.remote.sdk.add.wizard.ui.SshAdditionalConfigurationForm
import com.jetbrains.python.sdk.add.PyAddSdkDialogFlowAction
import com.jetbrains.python.sdk.add.PyAddSdkDialogFlowAction.FINISH
import com.jetbrains.python.sdk.add.PyAddSdkDialogFlowAction.PREVIOUS
import java.awt.Component

abstract class AbstractFinishState : CreateSshInterpreterWizardState {
  protected abstract val form: SshAdditionalConfigurationForm

  override val component: Component
    get() = form.mainPanel

  override val actions: Map<PyAddSdkDialogFlowAction, Boolean>
    get() = mapOf(
      PREVIOUS.enabled(),
      FINISH to form.isValid()
    )

  override fun next(): CreateSshInterpreterWizardState {
    throw UnsupportedOperationException()
  }

  override fun validateAll(): List<ValidationInfo> {
    return emptyList()
  }

  protected abstract val project: (Project?)

  /**
   * Subclasses call this while finishing: it stores the form's deployment path mappings for the
   * given server config under the subclass's project and schedules an upload if the form's upload
   * option is set.
   */
  protected fun savePathMappingSettingsOnFinish(webServerConfig: WebServerConfig) {
    val pathMappings = form.deploymentPathMappings
    savePathMappingsAndScheduleUpload(project, webServerConfig, pathMappings, form.isUploadChanges)
  }
}
