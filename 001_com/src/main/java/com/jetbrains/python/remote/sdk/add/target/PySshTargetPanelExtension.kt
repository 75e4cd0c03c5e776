/*
 * Adds optional fields to an SSH interpreter target dialog: a run-as-sudo checkbox, a read-only
 * sync-folders field that opens a folder-mapping dialog, and an auto-upload checkbox. Folder
 * mappings and the auto-upload flag are written straight onto the shared target configuration, so
 * applyToTargetConfiguration has nothing left to do. The sudo choice lives only in the checkbox
 * until applyToAdditionalData copies it into the interpreter data.
 * extendDialogPanelWithOptionalFields must run before those rows exist.
 */
package com.jetbrains.python.remote.sdk.add.target

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.components.CheckBox
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.toMutableProperty
import com.intellij.util.PathMappingSettings
import com.jetbrains.plugins.remotesdk.target.webDeployment.WebDeploymentTargetEnvironmentConfiguration
import com.jetbrains.plugins.remotesdk.ui.RemoteMappingsUIUtil
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping
import com.jetbrains.python.remote.PySshInterpreterBundle
import com.jetbrains.python.remote.sdk.add.createDefaultDeploymentPathMappings
import com.jetbrains.python.remote.sdk.add.wizard.ui.SyncFoldersDialog
import com.jetbrains.python.sdk.add.target.TargetPanelExtension
import com.jetbrains.python.target.PyTargetAwareAdditionalData
import javax.swing.JCheckBox

/**
 * Extension to ssh interpreters to add sync mappings panel and
 * run-as-root checkbox
 */
internal class PySshTargetPanelExtension(
  private val project: Project,
  private val targetConfiguration: WebDeploymentTargetEnvironmentConfiguration
) : TargetPanelExtension {

  /**
   * Not bound to any property, so its selection is read only in applyToAdditionalData.
   */
  private val runAsRootViaSudoCheckBox: JCheckBox = CheckBox(PySshInterpreterBundle.message("ssh.interpreter.wizard.run.as.sudo.checkbox"))

  override fun extendDialogPanelWithOptionalFields(panel: Panel) {
    // The credentials are needed to open SyncFoldersDialog. Without them no rows are added at all,
    // including the sudo checkbox, which then keeps the state it was created with.
    val remoteCredentials = targetConfiguration.sshUiData?.copyToCredentials()
    if (remoteCredentials == null) {
      LOG.warn("Failed to obtain SSH connection credentials for $targetConfiguration")
      return
    }
    // Initialize mappings with default values
    targetConfiguration.deploymentPathMappings = createDefaultDeploymentPathMappings(project)

    panel.row {
      cell(runAsRootViaSudoCheckBox)
    }

    //noinspection DialogTitleCapitalization
    panel.row(PySshInterpreterBundle.message("ssh.connection.wizard.sync.folders.label.text")) {
      // The bind getter and setter keep the field text and the configuration's mappings in step
      // whenever the panel is reset or applied.
      cell(TextFieldWithBrowseButton())
        .applyToComponent {
          text = updatePathMappingsTextField(project, targetConfiguration.deploymentPathMappings)
          // The text is only a summary. Mappings change solely through the dialog.
          isEditable = false
          addActionListener {
            val dialog = SyncFoldersDialog(project, remoteCredentials, targetConfiguration.deploymentPathMappings)
            dialog.pack()
            // Cancelling leaves both the configuration and the shown text unchanged.
            if (dialog.showAndGet()) {
              val newDeploymentPathMappings = dialog.deploymentPathMappings
              targetConfiguration.deploymentPathMappings = newDeploymentPathMappings
              text = updatePathMappingsTextField(project, newDeploymentPathMappings)
            }
          }
        }
        .bind(
          { targetConfiguration.deploymentPathMappings },
          { component, value ->
            component.text = updatePathMappingsTextField(project, value)
            targetConfiguration.deploymentPathMappings = value
          },
          targetConfiguration::deploymentPathMappings.toMutableProperty()
        )
        .align(AlignX.FILL)
    }

    panel.row {
      checkBox(PySshInterpreterBundle.message("ssh.connection.wizard.automatically.upload.project.files.checkbox.text"))
        .bindSelected(targetConfiguration::autoUploadProjectFiles)
    }
  }

  /**
   * Left empty because every field except sudo already writes to targetConfiguration directly.
   */
  override fun applyToTargetConfiguration() {
  }

  override fun applyToAdditionalData(pyTargetAwareAdditionalData: PyTargetAwareAdditionalData) {
    // Reads the checkbox at apply time, so later toggles after apply are not copied.
    pyTargetAwareAdditionalData.setRunAsRootViaSudo(runAsRootViaSudoCheckBox.isSelected)
  }

  companion object {
    private val LOG = Logger.getInstance(PySshTargetPanelExtension::class.java)

    internal fun updatePathMappingsTextField(project: Project, deploymentPathMapping: List<DeploymentPathMapping>): String {
      val pathMappings = deploymentPathMapping.map { it.toDeploymentPathMapping() }

      // An empty mapping list or a null or empty presentation shows the bundle's empty-mapping
      // message instead of a blank field.
      return RemoteMappingsUIUtil.getPresentation(project, pathMappings).takeUnless { it.isNullOrEmpty() }
             ?: PySshInterpreterBundle.message("ssh.connection.wizard.empty.path.mapping")
    }

    /**
     * Only localPath and deployPath are carried into the PathMapping.
     */
    private fun DeploymentPathMapping.toDeploymentPathMapping(): PathMappingSettings.PathMapping {
      return PathMappingSettings.PathMapping(localPath, deployPath)
    }
  }
}
