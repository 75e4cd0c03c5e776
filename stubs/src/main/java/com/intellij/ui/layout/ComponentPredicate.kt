// Stand-in for the IDE host's ComponentPredicate: a condition on components that tells listeners when it changes.
package com.intellij.ui.layout

import javax.swing.AbstractButton

abstract class ComponentPredicate {
  abstract fun invoke(): Boolean

  abstract fun addListener(listener: (Boolean) -> Unit)
}

val AbstractButton.selected: ComponentPredicate
  get() = object : ComponentPredicate() {
    override fun invoke(): Boolean = isSelected

    override fun addListener(listener: (Boolean) -> Unit) {
      addChangeListener { listener(isSelected) }
    }
  }
