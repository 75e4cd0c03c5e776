package com.jetbrains.python.scientific

import com.intellij.database.datagrid.DataGrid
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.python.debugger.PyDebugValue
import javax.swing.JPanel

/**
 * Makes the data viewer's new (grid) table for a value; another plug-in (Jupyter) registers one. The grid is handed
 * to [onGrid] once it is built.
 */
interface PyDataViewTableFactory {
  fun createTable(project: Project,
                  debugValue: PyDebugValue,
                  coloringGroup: AnAction,
                  openInEditor: AnAction,
                  switchModes: AnAction,
                  onGrid: (DataGrid) -> Unit): JPanel

  companion object {
    /**
     * Implementations register under this id in their plugin descriptor; renaming it leaves them
     * unregistered.
     */
    @JvmField
    val EP_NAME: ExtensionPointName<PyDataViewTableFactory> = ExtensionPointName.create("com.jetbrains.pythonpro.pyDataViewTableFactory")
  }
}
