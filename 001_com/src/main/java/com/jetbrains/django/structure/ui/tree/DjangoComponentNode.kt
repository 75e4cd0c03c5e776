/*
 * Leaf tree node for a single Django component. Matching with project files goes through the
 * component's virtual file, via canRepresent and contains. Navigation records a usage statistic
 * and then delegates to the component. When the parent group flags a display name as shared, the
 * label adds the application name in gray.
 */
package com.jetbrains.django.structure.ui.tree

import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.ProjectViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.ide.util.treeView.PresentableNodeDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.SimpleTextAttributes
import com.jetbrains.django.structure.data.DjangoComponent
import com.jetbrains.django.structure.statistics.DjangoStructureUsageCollector

internal class DjangoComponentNode<C : DjangoComponent>(
  project: Project,
  djangoComponent: C,
  private val shouldShowApplicationName: Boolean
) : ProjectViewNode<C>(project, djangoComponent, ProjectViewSettings.Immutable.DEFAULT) {

  override fun canRepresent(element: Any?): Boolean {
    // Matches only when the element is the component's own virtual file.
    return this.getVirtualFile() == element
  }
  override fun contains(file: VirtualFile): Boolean {
    // Strict check: only files beneath the component's file count as contained, not that file
    // itself.
    return VfsUtil.isAncestor(virtualFile, file, true)
  }

  override fun canNavigate(): Boolean {
    return value.canNavigate()
  }

  override fun canNavigateToSource(): Boolean {
    return value.canNavigateToSource()
  }

  override fun navigate(requestFocus: Boolean) {
    // The usage event, tagged with the component type, is logged before navigation starts.
    DjangoStructureUsageCollector.onNavigateToSources(project, value.componentType)
    value.navigate(requestFocus)
  }

  override fun getVirtualFile(): VirtualFile = value.virtualFile

  override fun isAlwaysLeaf(): Boolean = true

  override fun getChildren(): List<AbstractTreeNode<*>> = listOf()

  override fun update(presentation: PresentationData) {
    presentation.setIcon(value.icon)
    presentation.addText(value.displayName, SimpleTextAttributes.SIMPLE_CELL_ATTRIBUTES)
    if (shouldShowApplicationName) {
      // Two spaces separate the display name from the gray application name.
      presentation.addText(PresentableNodeDescriptor.ColoredFragment(" ".repeat(2), SimpleTextAttributes.REGULAR_ATTRIBUTES))
      presentation.addText(value.applicationModel.name, SimpleTextAttributes.GRAY_ATTRIBUTES)
    }
  }

  override fun equals(other: Any?): Boolean {
    return when {
      other === this -> true
      // Equality uses the application name plus the display name, so two components with the same
      // name in the same application compare equal.
      other?.javaClass == this.javaClass -> (other as? DjangoComponentNode<*>)?.let {
        it.value.applicationModel.name == value.applicationModel.name &&
        it.value.displayName == value.displayName
      } ?: false
      else -> false
    }
  }

  override fun hashCode(): Int {
    // Combines the same two names with the multiplier 31, which keeps it consistent with equals.
    var result = value.applicationModel.name.hashCode()
    result = 31 * result + value.displayName.hashCode()
    return result
  }
}
