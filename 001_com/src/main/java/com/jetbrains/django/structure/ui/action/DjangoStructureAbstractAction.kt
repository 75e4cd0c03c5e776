package com.jetbrains.django.structure.ui.action

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.jetbrains.django.structure.ui.tree.DjangoAppNode
import com.jetbrains.django.structure.ui.tree.DjangoComponentNode
import org.jetbrains.annotations.Nls

/**
 * An action of the Django Structure tree's context menu: it works on the selected tree node.
 */
abstract class DjangoStructureAbstractAction : AnAction() {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

  internal fun getSelectedNode(e: AnActionEvent): AbstractTreeNode<*>? =
    e.dataContext.getData(PlatformCoreDataKeys.SELECTED_ITEM) as? AbstractTreeNode<*>

  /** The app node the selected node stands under (or is). */
  internal fun getAppNodeForSelectedNode(e: AnActionEvent): DjangoAppNode? {
    var node: AbstractTreeNode<*>? = getSelectedNode(e)
    // Stops at once when the selected node is itself an app node; yields null when the walk passes
    // the top node without finding one.
    while (node != null && node !is DjangoAppNode) {
      node = node.parent
    }
    return node as? DjangoAppNode
  }

  internal fun getSelectedComponentNode(e: AnActionEvent): DjangoComponentNode<*>? = getSelectedNode(e) as? DjangoComponentNode<*>

  /** One action runs at once; several are offered in a popup titled so; none does nothing. */
  internal fun performActionOrShowPopup(e: AnActionEvent, @Nls title: String, actions: List<AnAction>) {
    // The popup gets the event's data context, so whichever action is picked sees the same
    // selection as this one.
    when (actions.size) {
      0 -> return
      1 -> actions[0].actionPerformed(e)
      else -> JBPopupFactory.getInstance()
        .createActionGroupPopup(title, DefaultActionGroup(actions), e.dataContext, JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, false)
        .showInBestPositionFor(e.dataContext)
    }
  }
}
