/*
 * Marks whether component collection has completed, starting from never started.
 */
package com.jetbrains.django.structure.model

internal enum class DjangoStructureCollectedState {
  NEVER_STARTED,
  COLLECTED
}
