/*
 * Shows a dialog with a two-column table of local-to-remote folder mappings that the user can add
 * to, remove from and edit in place. The dialog keeps its own list of mappings. Adding appends to
 * that list and then builds a new table model over it. Removing goes through the current table
 * model and then rebuilds the model in the same way. Each column writes edits straight into the
 * mapping objects. The remote-path editor tests the connection with the given credentials before
 * it opens a remote folder browser. Callers read the edited list through deploymentPathMappings.
 */
package com.jetbrains.python.remote.sdk.add.wizard.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.remote.RemoteCredentials
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.ListTableModel
import com.intellij.util.ui.LocalPathCellEditor
import com.intellij.util.ui.UIUtil
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping
import com.jetbrains.plugins.webDeployment.config.WebServerConfig
import com.jetbrains.plugins.webDeployment.ui.ServerBrowserDialog
import com.jetbrains.python.remote.PySshInterpreterBundle
import com.jetbrains.python.remote.PySshInterpreterBundle.message
import java.awt.event.ActionListener
import java.util.NavigableSet
import java.util.TreeSet
import javax.swing.JComponent
import javax.swing.JTable
import javax.swing.JTextField
import javax.swing.table.TableCellEditor
import kotlin.math.max
import kotlin.math.min

class SyncFoldersDialog(
    private val project: Project,
    private val remoteCredentials: RemoteCredentials,
    initialMappings: List<DeploymentPathMapping> = ArrayList()
) : DialogWrapper(project) {
    /**
     * The list is copied, but the mapping objects inside it are shared, so cell edits also change
     * the caller's objects.
     */
    private val deployPathMappings = ArrayList(initialMappings)
    private var pathsTable = TableView<DeploymentPathMapping>()

    init {
        title = message("sync.folder.dialog.title")
        val columns = arrayOf<ColumnInfo<*, *>>(LocalPathColumn(), DeployPathColumn())
        val tableModel: ListTableModel<*> = ListTableModel<DeploymentPathMapping>(columns, deployPathMappings)
        pathsTable.setModelAndUpdateColumns(tableModel as ListTableModel<DeploymentPathMapping>?)
        // The row height is the larger of the warning icon height plus 2 and a text field's
        // preferred height. For example, an icon of 16 and a field of 26 give 26, so the cell
        // editors fit in a row.
        pathsTable.rowHeight = max(UIUtil.getBalloonWarningIcon().iconHeight + 2, JTextField().preferredSize.height)
        // The title and table must be set up first, because DialogWrapper.init builds the UI
        // through createCenterPanel, which uses pathsTable.
        init()
    }

    override fun createCenterPanel(): JComponent {
        return ToolbarDecorator.createDecorator(pathsTable)
            .setAddAction { onAddMapping() }
            .setRemoveAction {
                // Any active cell edit is ended before rows disappear, so an editor is not left on
                // a removed row.
                pathsTable.stopEditing()
                val minSelectedIndex: Int = pathsTable.selectionModel.minSelectionIndex
                val selectedIndices: IntArray = pathsTable.selectedRows
                // Selected view rows are converted to model indices, which can differ from view
                // order. The TreeSet keeps them sorted and without duplicates.
                var modelIndices: NavigableSet<Int> = TreeSet()
                for (selectedIndex in selectedIndices) {
                    val modelIndex: Int = pathsTable.convertRowIndexToModel(selectedIndex)
                    modelIndices.add(modelIndex)
                }
                // remove from the highest index down so earlier removals don't shift the remaining ones
                modelIndices = modelIndices.descendingSet()
                val model = pathsTable.listTableModel as ListTableModel<*>
                for (entry in modelIndices) {
                    model.removeRow(entry)
                }
                // A fresh model is built over deployPathMappings, just as after an add.
                updateUI()
                // The selection is put back on the first previously selected row, limited to the
                // last row. For example, selecting rows 3 and 4 of 5 leaves 3 rows, so min(3, 2)
                // selects row 2. An empty table, or no prior selection, gives -1 and selects
                // nothing.
                val index = min(minSelectedIndex, pathsTable.rowCount - 1)
                if (index != -1) {
                    pathsTable.setRowSelectionInterval(index, index)
                }
            }
            .disableUpDownActions()
            .createPanel()
    }

    /**
     * Appends a blank mapping and rebuilds the model so the new row appears for editing.
     */
    private fun onAddMapping() {
        deployPathMappings.add(DeploymentPathMapping())
        updateUI()
    }

    /**
     * Returns the dialog's own list rather than a copy.
     */
    val deploymentPathMappings: List<DeploymentPathMapping>
        get() = deployPathMappings

    /**
     * Each call builds new column objects and a new model over the same list.
     */
    private fun updateUI() {
        val columns = arrayOf<ColumnInfo<*, *>>(LocalPathColumn(), DeployPathColumn())
        val tableModel = ListTableModel<DeploymentPathMapping>(columns, deployPathMappings)
        pathsTable.setModelAndUpdateColumns(tableModel)
    }

    /**
     * Local path column: the mapping's localPath is shown and edited with a local path chooser.
     */
    private inner class LocalPathColumn :
        ColumnInfo<DeploymentPathMapping, String?>(message("sync.folder.dialog.column.name.local.path")) {
        override fun valueOf(item: DeploymentPathMapping): String? {
            return item.localPath
        }

        override fun isCellEditable(item: DeploymentPathMapping): Boolean {
            return true
        }

        override fun setValue(item: DeploymentPathMapping, value: String?) {
            item.localPath = value
        }

        override fun getEditor(item: DeploymentPathMapping): TableCellEditor {
            return LocalPathCellEditor(
                PySshInterpreterBundle.message("sync.folders.dialog.title.choose.local.path"),
                project
            )
        }
    }

    /**
     * Remote path column: it reuses the local path cell editor but replaces its browse action with
     * a remote folder browser.
     */
    private inner class DeployPathColumn : ColumnInfo<DeploymentPathMapping, String?>(message("sync.folder.dialog.column.name.remote.path")) {
        override fun valueOf(item: DeploymentPathMapping): String? {
            return item.deployPath
        }

        override fun isCellEditable(item: DeploymentPathMapping): Boolean {
            return true
        }

        override fun setValue(item: DeploymentPathMapping, value: String?) {
            item.deployPath = value
        }

        override fun getEditor(item: DeploymentPathMapping): TableCellEditor {
            val project = this@SyncFoldersDialog.project
            val dialog = this@SyncFoldersDialog
            return object : LocalPathCellEditor(project) {
                override fun createActionListener(table: JTable): ActionListener {
                    return ActionListener {
                        val myFoldersOnly = true
                        // The browse action reads and writes the editor's inner text field, which
                        // is cast to a JTextField.
                        val myPathField = myComponent.childComponent as JTextField
                        val data = dialog.remoteCredentials
                        // The browser opens only if the connection test with the dialog's
                        // credentials passes; otherwise the action does nothing more.
                        if (RemoteSdkUtil.testConnection(myPathField, data, false)) {
                            UIUtil.invokeLaterIfNeeded {
                                val d: ServerBrowserDialog = RemoteSdkUtil.showBrowseRemoteDialog(
                                    PySshInterpreterBundle.message("sync.folder.dialog.title.select.remote.path"),
                                    myPathField,
                                    myFoldersOnly,
                                    RemoteSdkUtil.createDeployable(data)
                                )
                                // The field text is replaced only on OK with a non-null path, so
                                // cancelling keeps what the user typed.
                                if (d.isOK) {
                                    val path: WebServerConfig.RemotePath? = d.path
                                    if (path != null) {
                                        myPathField.text = path.path
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
