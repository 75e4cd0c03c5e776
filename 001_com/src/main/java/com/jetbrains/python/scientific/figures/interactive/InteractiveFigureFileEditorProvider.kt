/*
 * Supplies the editor for InteractiveFigureVirtualFile. accept matches that file class only, and
 * createEditor wraps the file in an InteractiveFileEditor. Figure panels look this provider up by
 * INTERACTIVE_FIGURE_EDITOR_TYPE_ID.
 */
package com.jetbrains.python.scientific.figures.interactive

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.WeighedFileEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class InteractiveFigureFileEditorProvider : WeighedFileEditorProvider() {
  override fun accept(project: Project, file: VirtualFile): Boolean {
    return file is InteractiveFigureVirtualFile
  }

  /**
   * accept inspects only the file's class, so it needs no read action.
   */
  override fun acceptRequiresReadAction(): Boolean {
    return false
  }

  override fun createEditor(project: Project, file: VirtualFile): FileEditor {
    return InteractiveFileEditor(file)
  }

  override fun getEditorTypeId() = INTERACTIVE_FIGURE_EDITOR_TYPE_ID

  override fun getPolicy(): FileEditorPolicy = FileEditorPolicy.NONE

  companion object {
    const val INTERACTIVE_FIGURE_EDITOR_TYPE_ID = "interactive-figure-editor-provider"
  }
}
