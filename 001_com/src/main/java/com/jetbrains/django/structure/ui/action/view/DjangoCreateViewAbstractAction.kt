/*
 * Base action for adding a Django view from the structure tree. actionPerformed reads the selected
 * node and turns it into a list of insert-code actions, each aimed at one target file. It then
 * passes that list to performActionOrShowPopup. update uses the same node kinds to decide whether
 * the action is shown. Subclasses supply the code to insert through getCodeSupplier.
 */
package com.jetbrains.django.structure.ui.action.view

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.django.structure.data.components.DjangoViewComponent
import com.jetbrains.django.structure.data.components.DjangoViewComponentGroup
import com.jetbrains.django.structure.ui.action.AddCodeInFileAction
import com.jetbrains.django.structure.ui.action.CodeSupplier
import com.jetbrains.django.structure.ui.action.DjangoStructureAbstractAction
import com.jetbrains.django.ui.DjangoBundle

abstract class DjangoCreateViewAbstractAction : DjangoStructureAbstractAction() {


  /**
   * Called once for every target action that is built, so one invocation may call it several
   * times.
   */
  abstract fun getCodeSupplier(e: AnActionEvent): CodeSupplier

  override fun actionPerformed(e: AnActionEvent) {
    val selectedComponent = getSelectedNode(e)?.value
    val actions: List<AnAction> = when {
      selectedComponent is DjangoViewComponent -> {
        val containingFile = selectedComponent.psiElement.containingFile
        listOf(AddCodeInFileAction.UpdateFileWithCodeAction(containingFile, this.getCodeSupplier(e)))
      }
      selectedComponent is DjangoViewComponentGroup -> {
        // Builds one update action per distinct file name among the group's components. Files with
        // the same name in different folders collapse to the first one, so components in
        // app/views.py and other/views.py yield a single action.
        val actions: List<AnAction> = selectedComponent.components
          .map { it.psiElement.containingFile }
          .distinctBy { it.name }
          .map { AddCodeInFileAction.UpdateFileWithCodeAction(it, this.getCodeSupplier(e)) }

        // No view files in the group yet: fall back to the application's views.py
        actions.ifEmpty { createOrUpdateViewsPyAction(e) }
      }
      else -> emptyList()
    }

    // The list is empty when the selection is neither a view nor a view group, or when the
    // views.py fallback finds no application root.
    performActionOrShowPopup(e, DjangoBundle.message("action.django.structure.create.popup.title"), actions)
  }

  private fun createOrUpdateViewsPyAction(e: AnActionEvent): List<AnAction> {
    // Returns an empty list when the selected node has no enclosing application node.
    val appRootFolder = getAppNodeForSelectedNode(e)?.value?.applicationModel?.applicationRootFolder ?: return listOf()

    // If views.py is missing from the application root, the action creates it there; otherwise
    // code is added to the existing file.
    val viewsFile = appRootFolder.findFile("views.py")

    return listOf(
      if (viewsFile == null) AddCodeInFileAction.CreateFileAndAddCodeAction("views.py", appRootFolder, this.getCodeSupplier(e))
      else AddCodeInFileAction.UpdateFileWithCodeAction(viewsFile, this.getCodeSupplier(e))
    )


  }

  override fun update(e: AnActionEvent) {
    when (getSelectedNode(e)?.value) {
      is DjangoViewComponent -> {
        e.presentation.isVisible = true
      }
      is DjangoViewComponentGroup -> {
        // For a group, visibility depends only on finding an application node, even when the group
        // already has view files.
        e.presentation.isVisible = getAppNodeForSelectedNode(e) != null
      }
      else -> e.presentation.isVisible = false
    }
  }

}
