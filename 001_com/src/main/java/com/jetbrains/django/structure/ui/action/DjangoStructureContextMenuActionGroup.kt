/*
 * Builds the context menu of the Django structure tree from the selected node. The node's class
 * decides which action ids are used: a fixed group for apps, and the id the node's value provides
 * for components, component groups and empty-group text. Component nodes also get Find Usages and
 * the refactoring menu. Each id is resolved through the customization schema. Any other selection,
 * or a missing event, yields an empty menu.
 */
package com.jetbrains.django.structure.ui.action

import com.intellij.ide.ui.customization.CustomActionsSchema
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.IdeActions
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.project.DumbAware
import com.jetbrains.django.structure.ui.tree.DjangoAppNode
import com.jetbrains.django.structure.ui.tree.DjangoComponentNode
import com.jetbrains.django.structure.ui.tree.DjangoComponentsGroupNode
import com.jetbrains.django.structure.ui.tree.DjangoEmptyGroupTextNode

class DjangoStructureContextMenuActionGroup : ActionGroup(), DumbAware {
  override fun getChildren(e: AnActionEvent?): Array<AnAction> {
    val actions = mutableListOf<AnAction>()
    val selectedItem = e?.dataContext?.getData(PlatformCoreDataKeys.SELECTED_ITEM)
    when (selectedItem) {
      is DjangoAppNode -> {
        addCorrectedAction(actions, "Django.Structure.ContextMenu.App")
      }
      is DjangoComponentNode<*> -> {
        addCorrectedAction(actions, selectedItem.value.contextMenuActionsId)
        addCorrectedAction(actions, IdeActions.ACTION_FIND_USAGES)
        addCorrectedAction(actions, "RefactoringMenu")

      }
      is DjangoComponentsGroupNode<*> -> {
        addCorrectedAction(actions, selectedItem.value.contextMenuActionsId)
      }
      is DjangoEmptyGroupTextNode -> {
        addCorrectedAction(actions, selectedItem.value.contextMenuActionsId)
      }
    }
    return actions.toTypedArray()
  }

  /**
   * Null ids and ids the schema cannot resolve are dropped, so the menu holds only actions that
   * exist.
   */
  private fun addCorrectedAction(actions: MutableList<AnAction>, id: String?) {
    if (id == null) {
      return
    }
    // getCorrectedAction returns the action in the form the user's menu customization defines.
    CustomActionsSchema.getInstance().getCorrectedAction(id)?.let { actions.add(it) }
  }
}
