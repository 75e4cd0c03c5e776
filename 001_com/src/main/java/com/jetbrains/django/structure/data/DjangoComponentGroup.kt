/*
 * Holds a labelled collection of components of one kind; subclasses supply the fixed label, empty
 * text, icon and menu id, and copy rebuilds with other components.
 */
package com.jetbrains.django.structure.data

import com.intellij.openapi.util.NlsContexts

import javax.swing.Icon

abstract class DjangoComponentGroup<T : DjangoComponent>(
  @NlsContexts.Label val displayName: String,
  @NlsContexts.Label val emptyGroupInfoText: String,
  val icon: Icon,
  components: Collection<T>,
  val isVisibleIfNoComponents: Boolean = true,
  val contextMenuActionsId: String?
) {
  /**
   * Keeps the caller's collection reference as is, so changes to a mutable collection passed in
   * show through here.
   */
  val components: Collection<T> = components

  abstract fun copy(components: Collection<T>): DjangoComponentGroup<T>
}
