package com.jetbrains.django.structure.ui.tree

import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.jetbrains.django.structure.model.DjangoStructureState
import com.jetbrains.django.structure.ui.DjangoStructureView

/**
 * The hidden root of the Django Structure tree: its children follow the view's state, an app node per application
 * when grouped by apps, a group node per component group when grouped by components.
 */
internal class DjangoRootNode(panel: DjangoStructureView) : AbstractTreeNode<DjangoStructureView>(panel.project, panel) {
  override fun getChildren(): List<AbstractTreeNode<*>> {
    // A component group with no components is left out unless it is marked visible when empty.
    val children: List<AbstractTreeNode<*>> = when (val state = value.state) {
      is DjangoStructureState.GroupedByApps -> state.appStructures.map { DjangoAppNode(project, it) }
      is DjangoStructureState.GroupedByComponents -> state.componentGroups
        .filter { it.isVisibleIfNoComponents || it.components.isNotEmpty() }
        .map { DjangoComponentsGroupNode(project, it) }
    }
    // Each child gets this node as its parent, so upward walks from a selected node end at this
    // root.
    return children.onEach { it.setParent(this) }
  }

  /**
   * The hidden root shows nothing, so its presentation is left empty.
   */
  override fun update(presentation: PresentationData) {
  }
}
