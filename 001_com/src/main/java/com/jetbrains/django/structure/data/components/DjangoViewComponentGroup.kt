/*
 * Groups view components under DjangoBundle label and empty-state texts with a Django view icon,
 * leaving isVisibleIfNoComponents at true.
 */
package com.jetbrains.django.structure.data.components

import com.jetbrains.django.DjangoIcons
import com.jetbrains.django.structure.data.DjangoComponentGroup
import com.jetbrains.django.ui.DjangoBundle

class DjangoViewComponentGroup(
  components: Collection<DjangoViewComponent>
) : DjangoComponentGroup<DjangoViewComponent>(
  DjangoBundle.message("django.structure.component.views.label"),
  DjangoBundle.message("django.structure.component.views.empty.group"),
  DjangoIcons.DjangoStructureComponentView,
  components,
  contextMenuActionsId = "Django.Structure.ContextMenu.View"
) {
  /**
   * Rebuilds a view group; label, icon and menu id stay fixed, only components change.
   */
  override fun copy(components: Collection<DjangoViewComponent>): DjangoComponentGroup<DjangoViewComponent> {
    return DjangoViewComponentGroup(components)
  }
}
