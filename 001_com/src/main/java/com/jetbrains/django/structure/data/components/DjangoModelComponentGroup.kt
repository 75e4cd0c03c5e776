/*
 * Groups model components under DjangoBundle label and empty-state texts with a data-tables icon,
 * leaving isVisibleIfNoComponents at true.
 */
package com.jetbrains.django.structure.data.components

import com.intellij.icons.ExpUiIcons
import com.jetbrains.django.structure.data.DjangoComponentGroup
import com.jetbrains.django.ui.DjangoBundle

class DjangoModelComponentGroup(
  components: Collection<DjangoModelComponent>
) : DjangoComponentGroup<DjangoModelComponent>(
  DjangoBundle.message("django.structure.component.models.label"),
  DjangoBundle.message("django.structure.component.models.empty.group"),
  ExpUiIcons.Nodes.DataTables,
  components,
  contextMenuActionsId = "Django.Structure.ContextMenu.Model"
) {
  /**
   * Rebuilds a model group whose label, icon and menu id stay fixed while only the component
   * collection differs.
   */
  override fun copy(components: Collection<DjangoModelComponent>): DjangoComponentGroup<DjangoModelComponent> {
    return DjangoModelComponentGroup(components)
  }
}
