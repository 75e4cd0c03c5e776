/*
 * Tree node for one component group. It turns each component into a leaf node and marks names that
 * appear more than once. An empty group shows a single placeholder node instead. Node identity
 * depends only on the group's display name.
 */
package com.jetbrains.django.structure.ui.tree

import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.SimpleTextAttributes
import com.jetbrains.django.structure.data.DjangoComponentGroup

internal class DjangoComponentsGroupNode<C: DjangoComponentGroup<*>>(project: Project, djangoComponentGroup: C)
  : AbstractTreeNode<C>(project, djangoComponentGroup) {

  override fun canRepresent(element: Any?): Boolean {
    // With no virtual file, the node represents nothing and returns false.
    return this.getVirtualFile()?.equals(element) ?: false
  }

  override fun getChildren(): List<AbstractTreeNode<*>> {
    // Counts components per display name. For example, two "index" components and one "detail"
    // give index→2 and detail→1, so both index nodes show the application name and the detail node
    // does not.
    val componentTitleMap = value.components.groupBy { it.displayName }.mapValues { it.value.size }
    return (value.components
      .map {
        val isThereTwoOrMoreComponentsWithTheSameName: Boolean = (componentTitleMap[it.displayName] ?: 0) >= 2
        DjangoComponentNode(project, it, isThereTwoOrMoreComponentsWithTheSameName)
      }
      .takeIf(List<AbstractTreeNode<*>>::isNotEmpty) ?: listOf(DjangoEmptyGroupTextNode(project, value)))
      .onEach { it.setParent(this)}
  }

  override fun update(presentation: PresentationData) {
    presentation.addText(value.displayName, SimpleTextAttributes.SIMPLE_CELL_ATTRIBUTES)
    presentation.setIcon(value.icon)
  }

  override fun equals(other: Any?): Boolean {
    return when {
      other === this -> true
      other?.javaClass == this.javaClass -> {
        (other as? DjangoComponentsGroupNode<*>)?.value?.displayName == value.displayName
      }
      else -> false
    }
  }

  override fun hashCode(): Int = value.displayName.hashCode()
}
