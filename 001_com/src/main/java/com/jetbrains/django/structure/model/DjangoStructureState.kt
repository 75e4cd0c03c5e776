/*
 * Models the structure state as either grouped by apps or grouped by components; each variant
 * carries its group type and collection state.
 */
package com.jetbrains.django.structure.model

import com.jetbrains.django.structure.data.DjangoComponentGroup

internal sealed class DjangoStructureState(val groupType: DjangoStructureGroupType,
                                           open val collectedState: DjangoStructureCollectedState) {
  /**
   * Fixes groupType to BY_APPS, with groups nested under each application.
   */
  data class GroupedByApps(override val collectedState: DjangoStructureCollectedState,
                           val appStructures: List<DjangoApplicationStructure>)
    : DjangoStructureState(DjangoStructureGroupType.BY_APPS, collectedState)

  /**
   * Fixes groupType to BY_COMPONENTS, with a flat list of groups.
   */
  data class GroupedByComponents(override val collectedState: DjangoStructureCollectedState,
                                 val componentGroups: List<DjangoComponentGroup<*>>)
    : DjangoStructureState(DjangoStructureGroupType.BY_COMPONENTS, collectedState)
}
