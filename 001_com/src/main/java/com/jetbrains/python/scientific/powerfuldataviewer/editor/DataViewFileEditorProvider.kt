/*
 * Lets a data viewer variable open as an editor tab. The provider claims only DataViewVirtualFile,
 * and each editor wraps one panel built for that file's variable and frame. The editor keeps no
 * state of its own, never reports itself modified, and disposes the panel when it is disposed.
 */
package com.jetbrains.python.scientific.powerfuldataviewer.editor

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.python.scientific.powerfuldataviewer.PowerfulPyDataViewerPanel
import java.beans.PropertyChangeListener
import javax.swing.JComponent

/**
 * Opens a [DataViewVirtualFile] in an editor tab: a data viewer panel (without "open in editor") showing the variable.
 */
class DataViewFileEditorProvider : FileEditorProvider {
  override fun accept(project: Project, file: VirtualFile): Boolean = file is DataViewVirtualFile

  override fun createEditor(project: Project, file: VirtualFile): FileEditor = DataViewFileEditor(project, file as DataViewVirtualFile)

  override fun getEditorTypeId(): String = "py-data-view-editor"

  /**
   * HIDE_DEFAULT_EDITOR keeps the platform's own editor for the empty light file off the tab, so
   * only this panel shows.
   */
  override fun getPolicy(): FileEditorPolicy = FileEditorPolicy.HIDE_DEFAULT_EDITOR
}

class DataViewFileEditor(project: Project, private val file: DataViewVirtualFile) : UserDataHolderBase(), FileEditor {
  /**
   * apply is called in the constructor, so the variable is already shown when the tab first
   * appears.
   */
  private val panel = PowerfulPyDataViewerPanel(project, file.frameAccessor, true).apply { apply(file.varName, false) }

  override fun getComponent(): JComponent = panel

  override fun getPreferredFocusedComponent(): JComponent? = null

  override fun getName(): String = file.varName

  override fun getFile(): VirtualFile = file

  override fun setState(state: FileEditorState) = Unit

  override fun isModified(): Boolean = false

  override fun isValid(): Boolean = true

  override fun addPropertyChangeListener(listener: PropertyChangeListener) = Unit

  override fun removePropertyChangeListener(listener: PropertyChangeListener) = Unit

  override fun dispose() {
    // Disposing the panel here ties its lifetime to this editor.
    Disposer.dispose(panel)
  }
}
