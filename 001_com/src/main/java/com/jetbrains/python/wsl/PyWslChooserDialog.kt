/*
 * A dialog with a single text field whose browse button opens a WSL path chooser for the given
 * distribution.
 */
package com.jetbrains.python.wsl

import com.intellij.execution.wsl.WSLDistribution
import com.intellij.execution.wsl.ui.browseWslPath
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.jetbrains.python.PythonProBundle
import java.awt.FlowLayout
import javax.swing.JPanel

internal class PyWslChooserDialog(project: Project, distribution: WSLDistribution) : DialogWrapper(project) {
  /**
   * Lazy so the browse lambda can refer to text itself; first access happens in createCenterPanel.
   */
  val text: TextFieldWithBrowseButton by lazy {
    TextFieldWithBrowseButton { text.browseWslPath(distribution, contentPanel) }
  }

  init {
    // init() builds the UI through createCenterPanel, so text is created here.
    init()
    title = PythonProBundle.message("python.wsl.add.path.dialog.title")
  }

  override fun createCenterPanel(): JPanel {
    val pane = JPanel(FlowLayout())
    pane.add(text)
    return pane
  }
}
