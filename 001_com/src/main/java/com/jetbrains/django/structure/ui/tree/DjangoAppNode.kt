/*
 * Tree node for one Django application. Its children are group nodes, one per component group.
 * Navigation goes to the application's root folder, and node identity depends only on the
 * application name.
 */
package com.jetbrains.django.structure.ui.tree

import com.intellij.icons.ExpUiIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleTextAttributes
import com.jetbrains.django.structure.model.DjangoApplicationStructure

internal class DjangoAppNode(
  project: Project,
  applicationStructure: DjangoApplicationStructure
) : AbstractTreeNode<DjangoApplicationStructure>(project, applicationStructure) {

  override fun getChildren(): List<AbstractTreeNode<*>> =
    value.componentGroups.map { DjangoComponentsGroupNode(project, it) }.onEach { it.setParent(this) }

  /**
   * Shows the expand marker without computing children first.
   */
  override fun isAlwaysShowPlus(): Boolean = true

  override fun canNavigate(): Boolean {
    return value.applicationModel.applicationRootFolder.canNavigate()
  }

  override fun navigate(requestFocus: Boolean) {
    value.applicationModel.applicationRootFolder.navigate(requestFocus)
  }

  override fun update(presentation: PresentationData) {
    presentation.addText(value.applicationModel.name, SimpleTextAttributes.SIMPLE_CELL_ATTRIBUTES)

    presentation.setIcon(ExpUiIcons.RunConfigurations.Application)
  }


  /**
   * Nodes of the same class are equal when their application names match, whatever other structure
   * data they hold. hashCode uses the same name so the two stay consistent.
   */
  override fun equals(other: Any?): Boolean {
    return when {
      other === this -> true
      other?.javaClass == this.javaClass -> {
        (other as? DjangoAppNode)?.value?.applicationModel?.name == value.applicationModel.name
      }
      else -> false
    }
  }

  override fun hashCode(): Int = value.applicationModel.name.hashCode()

}
