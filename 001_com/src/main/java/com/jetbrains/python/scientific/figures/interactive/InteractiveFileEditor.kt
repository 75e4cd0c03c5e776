/*
 * Displays a file's text as HTML in an embedded JCEF browser. The browser is built at construction
 * with its own client and the dev-tools menu item disabled. Its page background is set to white,
 * and the file's text is loaded as HTML. The editor hands out the browser component and disposes
 * the browser along with itself. State, modification and listener methods do nothing, so the
 * editor always reports itself unmodified and valid.
 */
package com.jetbrains.python.scientific.figures.interactive

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.jcef.JBCefApp
import com.intellij.ui.jcef.JBCefBrowser
import com.jetbrains.python.scientific.PyScientificBundle
import org.jetbrains.annotations.Nls
import java.beans.PropertyChangeListener
import javax.swing.JComponent

/**
 * [FileEditor] to show given preview file in [JBCefBrowser].
 */
class InteractiveFileEditor(private val previewFile: VirtualFile) : UserDataHolderBase(), FileEditor {
  private val myCefBrowser = JBCefBrowser.createBuilder()
    .setUrl("about:blank")
    .setClient(JBCefApp.getInstance().createClient())
    .setEnableOpenDevToolsMenuItem(false)
    .build().apply {
      setPageBackgroundColor("white")
      // The text is read once here, so later changes to the file are not shown.
      loadHTML(VfsUtil.loadText(previewFile))
    }

  override fun dispose() {
    Disposer.dispose(myCefBrowser)
  }

  override fun getFile(): VirtualFile = previewFile

  override fun getComponent(): JComponent {
    return myCefBrowser.component
  }

  /**
   * Returning null means no particular component is asked to take focus.
   */
  override fun getPreferredFocusedComponent(): JComponent? {
    return null
  }

  @Nls(capitalization = Nls.Capitalization.Title)
  override fun getName(): String =
    PyScientificBundle.message("python.sci.view.interactive.plots.editor.name")

  override fun setState(state: FileEditorState) = Unit

  override fun isModified(): Boolean = false

  override fun isValid(): Boolean = true

  override fun addPropertyChangeListener(listener: PropertyChangeListener) = Unit

  override fun removePropertyChangeListener(listener: PropertyChangeListener) = Unit
}
