/*
 * Pairs one Django application model with its component groups, the unit listed by the
 * grouped-by-apps state.
 */
package com.jetbrains.django.structure.model

import com.jetbrains.django.model.applications.DjangoApplicationModel
import com.jetbrains.django.structure.data.DjangoComponentGroup

internal data class DjangoApplicationStructure(
  val applicationModel: DjangoApplicationModel,
  val componentGroups: List<DjangoComponentGroup<*>>,
)
