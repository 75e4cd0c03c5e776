/*
 * Exports the debugger value behind the data viewer's old-style table to a CSV or TSV file the
 * user picks. update enables the action only when the event carries such a table with a debug
 * value. actionPerformed opens a save dialog, passing the table's variable name as the file name,
 * and hands the table and chosen file to tryExport. The export command runs through the value's
 * frame accessor on a pooled thread. Failures come back as notifications queued with invokeLater.
 */
package com.jetbrains.python.scientific.powerfuldataviewer.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileChooser.FileChooserFactory
import com.intellij.openapi.fileChooser.FileSaverDescriptor
import com.intellij.openapi.project.DumbAwareAction
import com.jetbrains.python.PyBundle
import com.jetbrains.python.debugger.PyDebuggerException
import com.jetbrains.python.debugger.array.AbstractDataViewTable
import com.jetbrains.python.debugger.pydev.dataviewer.DataViewerCommandBuilder
import com.jetbrains.python.debugger.pydev.dataviewer.DataViewerCommandResult
import com.jetbrains.python.scientific.powerfuldataviewer.DataViewerNotificationGroup
import com.jetbrains.python.scientific.powerfuldataviewer.PowerfulPyDataViewerPanel
import java.io.File

class ExportTableAction : DumbAwareAction() {
  override fun update(e: AnActionEvent) {
    val table = tableForAction(e)
    e.presentation.isEnabled = table?.debugValue != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    val table = tableForAction(e) ?: return
    // The dialog is parented to the table component and limited to the extensions in
    // EXPORT_EXTENSIONS.
    val exportSaver = FileChooserFactory.getInstance().createSaveFileDialog(
      FileSaverDescriptor(PyBundle.message("debugger.dataviewer.action.export.name"),
                          PyBundle.message("debugger.dataviewer.action.export.dialog.description"), *EXPORT_EXTENSIONS),
      table)
    // save returns null when the dialog is cancelled, and then nothing is exported.
    val saveFileWrapper = exportSaver.save(table.variableName)

    if (saveFileWrapper != null) tryExport(table, saveFileWrapper.file)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  /**
   * Returns null when the event's data context holds no old-style table, which disables the action
   * in update and makes actionPerformed return early.
   */
  private fun tableForAction(e: AnActionEvent) = e.getData(PowerfulPyDataViewerPanel.PY_DATA_VIEWER_OLD_TABLE_KEY)

  private fun tryExport(table: AbstractDataViewTable,
                        filepath: File) {
    // Returns silently without a debug value, so no command is built and no notification is shown.
    val debugValue = table.debugValue ?: return

    // The command is built on the calling thread. Only its execution, which round-trips to the
    // debugger, is moved onto a pooled thread.
    val exportCommandBuilder = DataViewerCommandBuilder.initExportCommand(debugValue, filepath)
    ApplicationManager.getApplication().executeOnPooledThread {
      try {
        val result = debugValue.frameAccessor.executeDataViewerCommand(exportCommandBuilder)
        if (result.isSuccess()) return@executeOnPooledThread

        // A FILE_NOT_FOUND_ERROR result gets the invalid-filepath message naming the path. Any
        // other error gets the unhandled message with the path and the command's log.
        val errorNotification = if (result.errorType == DataViewerCommandResult.ResultType.FILE_NOT_FOUND_ERROR) Runnable {
          DataViewerNotificationGroup.getInstance().showNotification(
            PyBundle.message("debugger.dataviewer.export.error.title"),
            PyBundle.message("debugger.dataviewer.export.error.invalid.filepath"),
            PyBundle.message("debugger.dataviewer.export.error.invalid.filepath.content", filepath))
        }
        else Runnable {
          DataViewerNotificationGroup.getInstance().showNotification(
            PyBundle.message("debugger.dataviewer.export.error.title"),
            PyBundle.message("debugger.dataviewer.export.error.unhandled"),
            PyBundle.message("debugger.dataviewer.export.error.unhandled.content", filepath, result.getLog()))
        }

        // The notification is posted through invokeLater because this block runs on a pooled
        // thread.
        ApplicationManager.getApplication().invokeLater(errorNotification)
      }
      catch (e: PyDebuggerException) {
        // A debugger exception is only logged; the user sees no notification for it.
        Logger.getInstance(javaClass).error(e)
      }
    }
  }

  companion object {
    private val EXPORT_EXTENSIONS = arrayOf("csv", "tsv")
  }
}
