/*
 * Hosts a figure viewer (a FileEditor) in a Swing panel, picking the editor by the editor type id
 * passed to the constructor. Construction calls addEditorComponent, which creates the editor and
 * adds its component in a later event-thread task, so `editor` is still unset right after
 * construction. Subclasses supply the image file and format. The image file feeds getBytes, and
 * dispose clears its image.
 */
package com.jetbrains.python.scientific.figures.base

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.ex.FileEditorProviderManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.ui.UIUtil
import com.jetbrains.python.scientific.figures.WithBinaryContent
import com.jetbrains.python.scientific.figures.image.ImageVirtualFile
import java.awt.BorderLayout
import javax.swing.JPanel

/**
 * A base class for panels containing a viewer ([FileEditor]) for a figure with binary content.
 */
abstract class FigureContentPanelBase(
  virtualFile: VirtualFile, project: Project, editorTypeId: String
) : JPanel(BorderLayout()), Disposable, WithBinaryContent {
  abstract val fileWithBinaryContent: ImageVirtualFile

  abstract val format: String

  var isHidden = false
    protected set

  /**
   * Assigned only inside the invokeLater task in addEditorComponent. Reading it before that task
   * runs, or when no provider exists, throws.
   */
  lateinit var editor: FileEditor
    private set

  init {
    addEditorComponent(virtualFile, project, editorTypeId)
  }

  protected fun addEditorComponent(virtualFile: VirtualFile, project: Project, editorTypeId: String) {
    val provider = FileEditorProviderManager.getInstance().getProvider(editorTypeId)
    // If no provider is registered for the id, no editor is created and the panel stays empty,
    // though the background is still set.
    if (provider != null) {
      ApplicationManager.getApplication().invokeLater {
        editor = provider.createEditor(project, virtualFile)
        add(editor.component)
      }
    }
    background = UIUtil.getEditorPaneBackground()
  }

  override fun dispose() {
    fileWithBinaryContent.clearImage()
    // The guard is needed because the deferred task may not have run yet, or may never run when
    // the provider is missing.
    if (::editor.isInitialized) Disposer.dispose(editor)
  }

  open fun closeEditor() {
    // implemented in derived classes
  }

  open fun reinitEditor() {
    // implemented in derived classes
  }

  override fun getBytes(): ByteArray {
    return fileWithBinaryContent.content
  }
}
