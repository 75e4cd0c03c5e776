/*
 * Opens the data viewer's variable in an editor tab backed by a DataViewVirtualFile built from the
 * panel's variable name and frame accessor.
 */
package com.jetbrains.python.scientific.powerfuldataviewer.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.DumbAwareAction
import com.jetbrains.python.scientific.powerfuldataviewer.PowerfulPyDataViewerPanel
import com.jetbrains.python.scientific.powerfuldataviewer.editor.DataViewVirtualFile

class OpenInEditorAction : DumbAwareAction() {
  override fun update(e: AnActionEvent) {
    val table = e.getData(PowerfulPyDataViewerPanel.PY_DATA_VIEWER_OLD_TABLE_KEY)
    // Enabling depends on the old-style table's debug value. actionPerformed instead reads the
    // panel through a different data key and returns silently when the project or panel is
    // missing.
    e.presentation.isEnabled = table?.debugValue != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val dataViewer = e.getData(PowerfulPyDataViewerPanel.PY_DATA_VIEWER_PANEL_DATA_KEY) ?: return
    // The non-null assertion throws if the panel has no originalVarName.
    val virtualFile: DataViewVirtualFile = DataViewVirtualFile(dataViewer.originalVarName!!, dataViewer.frameAccessor)
    // The new file is added to the panel's editorTabFiles before the editor opens.
    dataViewer.editorTabFiles.add(virtualFile)
    // The second argument asks the editor to take focus.
    FileEditorManager.getInstance(project).openEditor(OpenFileDescriptor(project, virtualFile), true)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
