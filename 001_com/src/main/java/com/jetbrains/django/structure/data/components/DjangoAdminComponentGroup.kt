/*
 * Groups admin components under DjangoBundle label and empty-state texts and a properties icon,
 * leaving isVisibleIfNoComponents at true.
 */
package com.jetbrains.django.structure.data.components

import com.intellij.icons.ExpUiIcons
import com.jetbrains.django.structure.data.DjangoComponentGroup
import com.jetbrains.django.ui.DjangoBundle

class DjangoAdminComponentGroup(
  components: Collection<DjangoAdminComponent>
) : DjangoComponentGroup<DjangoAdminComponent>(
  DjangoBundle.message("django.structure.component.admin.label"),
  DjangoBundle.message("django.structure.component.admin.empty.group"),
  ExpUiIcons.FileTypes.Properties,
  components,
  contextMenuActionsId = "Django.Structure.ContextMenu.Admin"
) {
  /**
   * Only the components change; label, icon and menu id come from the constructor again.
   */
  override fun copy(components: Collection<DjangoAdminComponent>): DjangoComponentGroup<DjangoAdminComponent> {
    return DjangoAdminComponentGroup(components)
  }
}
