// Stand-in for the IDE host's BoundSearchableConfigurable: a settings page made from the panel it builds, whose
// bindings are applied and reset with the page.
package com.intellij.openapi.options

import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.Panel
import javax.swing.JComponent

abstract class BoundSearchableConfigurable(private val displayName: String, private val helpTopic: String, private val id: String) : Configurable {
  private var panel: DialogPanel? = null

  abstract fun createPanel(): DialogPanel

  override fun getDisplayName(): String = displayName

  override fun getHelpTopic(): String = helpTopic

  fun getId(): String = id

  override fun createComponent(): JComponent = panel ?: createPanel().also { panel = it; reset() }

  /**
   * Always false here; the host asks the panel.
   */
  override fun isModified(): Boolean = false

  override fun apply() {
    (panel as? Panel)?.apply()
  }

  override fun reset() {
    (panel as? Panel)?.reset()
  }
}
