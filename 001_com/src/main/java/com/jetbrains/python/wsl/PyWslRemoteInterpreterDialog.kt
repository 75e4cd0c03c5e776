/*
 * Dialog for adding or editing a WSL interpreter that shows PyAddWslPanel as its content.
 * setEditing preloads the panel with existing data. After the dialog closes, showAndGet has the
 * panel complete, and sdk then reads the panel's SDK.
 */
package com.jetbrains.python.wsl

import com.intellij.execution.ExecutionException
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.NlsSafe
import com.jetbrains.python.packaging.PyExecutionException
import com.jetbrains.python.remote.PyEditRemoteInterpreterDialog
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData
import com.jetbrains.python.sdk.add.showProcessExecutionErrorDialog
import javax.swing.JComponent

class PyWslRemoteInterpreterDialog(private val project: Project, existingSdks: Collection<Sdk>) : DialogWrapper(project, true),
                                                                                                 PyEditRemoteInterpreterDialog {

  /**
   * The panel is declared above the init block, so it already exists when init() builds the
   * content through createCenterPanel.
   */
  private val panel = PyAddWslPanel(existingSdks.toList())

  init {
    // init() has to run before the panel is shown, because it creates the dialog's UI.
    init()
    title = panel.panelName
  }

  override fun setEditing(data: PyRemoteSdkAdditionalData) {
    panel.configure(data)
  }

  override fun setSdkName(name: @NlsSafe String) {

  }

  override fun createCenterPanel(): JComponent {
    return panel.component as JComponent
  }

  override fun showAndGet(): Boolean {
    val ok = super.showAndGet()

    try {
      // complete runs even when the dialog was cancelled. A PyExecutionException, thrown directly
      // or as the cause, is shown in an error dialog and makes the result false. Any other
      // ExecutionException propagates.
      panel.complete()
    }
    catch (e: ExecutionException) {
      val cause = (e as? PyExecutionException) ?: e.cause as? PyExecutionException ?: throw e
      showProcessExecutionErrorDialog(project, cause)
      return false
    }

    return ok
  }

  /**
   * Throws if the panel holds no SDK.
   */
  override val sdk: Sdk get() = panel.sdk!!
}
