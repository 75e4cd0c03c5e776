/*
 * Holds the latest component collection as a state flow. Callers pass apps to updateComponents,
 * each provider builds one group from them, and observers of components receive the new result.
 */
package com.jetbrains.django.structure.model

import com.intellij.openapi.application.readAction
import com.jetbrains.django.model.applications.DjangoApplicationModel
import com.jetbrains.django.structure.data.DjangoComponentGroup
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class DjangoComponentsRepository(private val componentGroupProviders: List<DjangoComponentGroupProvider<*>>) {
  /**
   * Starts as NEVER_STARTED with empty lists, so observers can tell that no collection has run
   * yet.
   */
  private val _components =
    MutableStateFlow<ComponentCollectionResult>(ComponentCollectionResult(
      emptyList(),
      emptyList(),
      DjangoStructureCollectedState.NEVER_STARTED
    ))
  val components: StateFlow<ComponentCollectionResult> = _components.asStateFlow()

  suspend fun updateComponents(apps: List<DjangoApplicationModel>) {
    // Providers run inside a read action, and the flow value is replaced whole, with one group per
    // provider in provider order.
    readAction {
      _components.value = ComponentCollectionResult(
        componentGroupProviders.map {
          it.collectComponentGroup(apps)
        },
        apps,
        DjangoStructureCollectedState.COLLECTED
      )
    }
  }

  data class ComponentCollectionResult(
    val collectedComponentGroups: List<DjangoComponentGroup<*>>,
    val appsForCollection: List<DjangoApplicationModel>,
    val collectedState: DjangoStructureCollectedState,
  )
}
