package com.jetbrains.django.structure.model

import com.jetbrains.django.model.applications.DjangoApplicationModel
import com.jetbrains.django.structure.data.DjangoComponentGroup

/**
 * Collects a component group for the given apps.
 */
internal interface DjangoComponentGroupProvider<T: DjangoComponentGroup<*>> {
  /**
   * Runs inside a read action when called from the repository, so implementations may read the PSI
   * and indexes directly.
   */
  fun collectComponentGroup(apps: List<DjangoApplicationModel>): T
}
