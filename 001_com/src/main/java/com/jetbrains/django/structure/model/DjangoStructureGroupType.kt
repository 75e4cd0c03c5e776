/*
 * Lists the two ways the structure can be grouped, each with a localized title from the bundle.
 */
package com.jetbrains.django.structure.model

import com.jetbrains.django.ui.DjangoBundle
import org.jetbrains.annotations.Nls

internal enum class DjangoStructureGroupType(@Nls val title: String) {
  BY_APPS(DjangoBundle.message("django.structure.action.group.by.apps.label")),
  BY_COMPONENTS(DjangoBundle.message("django.structure.action.group.by.components.label")),
}
