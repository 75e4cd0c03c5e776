/*
 * Draws a call-tree row as the function name with its file's base name, then the node's time in
 * gray and its share of the root's time. The file path goes into the tooltip.
 */
package com.jetbrains.python.profiler

import com.intellij.icons.AllIcons
import com.intellij.ui.ColoredTreeCellRenderer
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode

/**
 * Shows a call-tree node as its function, its time and its share of the whole tree's time.
 */
class CallTreeCellRenderer : ColoredTreeCellRenderer() {
  init {
    icon = AllIcons.Nodes.Function
  }

  override fun customizeCellRenderer(tree: JTree, value: Any?, selected: Boolean, expanded: Boolean, leaf: Boolean, row: Int, hasFocus: Boolean) {
    // Any value that is not a tree node holding a CallTreeNode is left blank.
    val node = (value as? DefaultMutableTreeNode)?.userObject as? CallTreeNode ?: return
    icon = AllIcons.Nodes.Function
    append(functionPresentableName(node.name, node.file))
    append("${node.totalTimeMs} ms ", SimpleTextAttributes.GRAY_ATTRIBUTES)
    // rootTotalTimeMs follows the parent links up to the root, so each share is taken of the whole
    // tree's time.
    append(percent(node.totalTimeMs, node.rootTotalTimeMs), SimpleTextAttributes.GRAY_ATTRIBUTES)
    toolTipText = node.file
  }
}
