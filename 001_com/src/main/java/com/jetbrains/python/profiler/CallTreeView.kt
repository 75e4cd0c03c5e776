/*
 * Shows a call tree as a fully expanded Swing tree. The constructor wraps the root CallTreeNode in
 * a DefaultMutableTreeNode, walk copies visible children beneath it recursively, and a
 * CallTreeCellRenderer is installed. As a DataProvider it answers action lookups from the current
 * selection, resolving navigation targets through findNavigatables with the supplied local path
 * function.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.project.Project
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel

class CallTreeView(val project: Project, callTreeRoot: CallTreeNode, private val localPathFunction: (String) -> String)
  : JTree(DefaultTreeModel(DefaultMutableTreeNode(callTreeRoot))), DataProvider {

  init {
    val root = treeModel.root as DefaultMutableTreeNode
    // The model starts with only the root, so the children must be added before the rows can be
    // expanded.
    walk(root)

    val renderer = CallTreeCellRenderer()
    renderer.icon // just to cause icon to be loaded right now

    cellRenderer = renderer

    expandAllNodes(this)
  }

  private fun expandAllNodes(tree: JTree) {
    var i = 0
    // rowCount is reread on each pass because expanding a row inserts its children as new rows
    // after it, so nested levels are expanded too; for example, a root with one child and one
    // grandchild gives 1, then 2, then 3 rows.
    while (i < tree.rowCount) {
      tree.expandRow(i)
      i++
    }
  }

  private fun walk(treeItem: DefaultMutableTreeNode) {
    val value = treeItem.userObject as CallTreeNode
    // A child whose isVisible is false is skipped together with its whole subtree, because walk
    // never descends into it.
    value.children.forEach { childNode ->
      if (childNode.isVisible) {
        val childItem = DefaultMutableTreeNode(childNode)
        treeItem.add(childItem)
        walk(childItem)
      }
    }
  }

  override fun getData(dataId: String): Any? {
    when {
      CALL_GRAPH_VIEW.`is`(dataId) -> {
        return null
      }
      FUNCTION_STAT.`is`(dataId) -> {
        return (this.selectionPath?.lastPathComponent)
      }
      CommonDataKeys.NAVIGATABLE_ARRAY.`is`(dataId) -> {
        val o = this.selectionPath?.lastPathComponent ?: return null
        val selectedObject = (o as DefaultMutableTreeNode).userObject as CallTreeNode
        return findNavigatables(project, selectedObject, localPathFunction)
      }
      else -> return null
    }
  }
}
