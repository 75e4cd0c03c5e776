/*
 * Builds the last page's form and exposes what it holds as read-only properties for the wizard to
 * read. The mappings start from the project's defaults, or empty with no project. The browse
 * button opens SyncFoldersDialog and replaces the mappings and their summary only when the dialog
 * is confirmed. Validity follows the interpreter field through a document listener from
 * ValidationAwareForm.
 */
package com.jetbrains.python.remote.sdk.add.wizard.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.remote.RemoteCredentials
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.FormBuilder
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping
import com.jetbrains.python.PythonProBundle
import com.jetbrains.python.remote.PySshInterpreterBundle
import com.jetbrains.python.remote.sdk.add.createDefaultDeploymentPathMappings
import javax.swing.JPanel

/**
 * The last wizard page for a reachable server: the interpreter path, sudo, the folders to sync (edited in
 * [SyncFoldersDialog] over the connection's credentials) and automatic upload. Valid while the interpreter path is set.
 */
class SshAdditionalConfigurationForm(project: Project?,
                                     remoteCredentials: RemoteCredentials,
                                     username: String,
                                     host: String,
                                     port: Int) : ValidationAwareForm() {
  /**
   * Starts filled in, so the form is valid from the start.
   */
  private val interpreterField = JBTextField("/usr/bin/python3")
  private val sudoCheckBox = JBCheckBox(PySshInterpreterBundle.message("ssh.interpreter.wizard.run.as.sudo.checkbox"))
  private val syncFoldersField = TextFieldWithBrowseButton()
  /**
   * Upload is on by default.
   */
  private val uploadCheckBox = JBCheckBox(PySshInterpreterBundle.message("ssh.connection.wizard.automatically.upload.project.files.checkbox.text"))
    .apply { isSelected = true }

  /**
   * Changed only after the dialog is confirmed; with no project the list is empty.
   */
  var deploymentPathMappings: List<DeploymentPathMapping> = project?.let { createDefaultDeploymentPathMappings(it) } ?: emptyList()
    private set

  /**
   * Trimmed, so a path of spaces only counts as empty and makes the form invalid.
   */
  val interpreterPath: String get() = interpreterField.text.trim()
  val isRunAsRootViaSudo: Boolean get() = sudoCheckBox.isSelected
  val isUploadChanges: Boolean get() = uploadCheckBox.isSelected

  val mainPanel: JPanel = FormBuilder.createFormBuilder()
    .addComponent(JBLabel("$username@$host:$port"))
    .addLabeledComponent(JBLabel(PythonProBundle.message("python.interpreter.path")), interpreterField)
    .addComponent(sudoCheckBox)
    .addLabeledComponent(JBLabel(PySshInterpreterBundle.message("ssh.connection.wizard.sync.folders.label.text")), syncFoldersField)
    .addComponent(uploadCheckBox)
    .panel

  init {
    // The field shows only a summary and cannot be typed in; its button is the one way to edit.
    syncFoldersField.text = mappingsText()
    syncFoldersField.isEditable = false
    // Without a project no listener is added, so the mappings stay as they are.
    if (project != null) {
      syncFoldersField.addActionListener {
        val dialog = SyncFoldersDialog(project, remoteCredentials, deploymentPathMappings)
        // Cancelling keeps both the old mappings and the old text.
        if (dialog.showAndGet()) {
          deploymentPathMappings = dialog.deploymentPathMappings
          syncFoldersField.text = mappingsText()
        }
      }
    }
    // Every edit of the path checks validity again.
    interpreterField.document.addDocumentListener(createUpdateIsValidDocumentListener())
    // The listener fires only on change, so the starting status is set here.
    updateIsValid()
  }

  /**
   * For example, two mappings show as "/a → /b; /c → /d", and none shows the bundle's
   * empty-mapping text.
   */
  private fun mappingsText(): String =
    deploymentPathMappings.joinToString("; ") { "${it.localPath} \u2192 ${it.deployPath}" }
      .ifEmpty { PySshInterpreterBundle.message("ssh.connection.wizard.empty.path.mapping") }

  override fun computeIsValid(): Boolean = interpreterPath.isNotEmpty()
}
