/*
 * Shows function statistics in a sortable table with name, call count, total time and own time
 * columns, first sorted descending by the fourth column, own time. Typing speed-searches rows by
 * their text. A double click builds an action event backed by this view's getData and runs
 * NavigateToSourceAction only if its update enables it. Navigation targets are computed lazily
 * through a background data provider bound to the row that is selected when getData is asked.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.project.Project
import com.intellij.ui.TableSpeedSearch
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ListTableModel
import com.jetbrains.python.profiler.callgraph.CallGraphView
import java.awt.event.MouseEvent
import javax.swing.SortOrder
import java.awt.event.MouseAdapter

class ExecStatsView(val project: Project, private val localPathFunction: (String) -> String, functionStats: List<FunctionStat>)
  : TableView<FunctionStat>(ListTableModel(arrayOf(FunctionTableColumn(),
                                                   CallCountColumn(),
                                                   TimeColumn(),
                                                   OwnTimeColumn()),
                                           functionStats, 3, SortOrder.DESCENDING)), DataProvider {

  /**
   * This is returned for CALL_GRAPH_VIEW; NavigateToSourceAction hides itself while it is null, so
   * double-click navigation does nothing until it is set.
   */
  var callGraphView: CallGraphView? = null

  init {
    TableSpeedSearch.installOn(this) { it.toString() }

    addMouseListener(object : MouseAdapter() {
      override fun mousePressed(e: MouseEvent) {
        if (e.clickCount == 2) {
          val a = NavigateToSourceAction()
          // The data context delegates to this view's getData, so update and actionPerformed read
          // the current selection and callGraphView from this table.
          val event = AnActionEvent.createFromInputEvent(e, "", Presentation()) { this@ExecStatsView.getData(it) }
          a.update(event)
          if (event.presentation.isEnabled) {
            a.actionPerformed(event)
          }
        }
      }
    })
  }

  override fun getData(dataId: String): Any? {
    return when {
      CALL_GRAPH_VIEW.`is`(dataId) -> {
        callGraphView
      }
      FUNCTION_STAT.`is`(dataId) -> {
        this.selectedObject
      }
      PlatformCoreDataKeys.BGT_DATA_PROVIDER.`is`(dataId) -> {
        // The selection is captured now, so the slow provider, which may run later on a background
        // thread, resolves navigatables for this row even if the selection changes meanwhile.
        val selected = this.selectedObject
        if (selected != null) {
          DataProvider { slowId -> getSlowData(slowId, selected) }
        }
        else {
          null
        }
      }
      else -> return null
    }
  }

  private fun getSlowData(dataId: String, selectedObject: FunctionStat): Any? {
    return when {
      CommonDataKeys.NAVIGATABLE_ARRAY.`is`(dataId) -> {
        findNavigatables(project, selectedObject, localPathFunction)
      }
      else -> return null
    }
  }
}
