package com.jetbrains.python.scientific.powerfuldataviewer

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import javax.swing.JComponent

/**
 * A toolbar item that shows the given component (the data viewer's focus link) instead of a button.
 */
class CustomComponentActionImpl(private val component: JComponent) : AnAction(), CustomComponentAction {
  /**
   * The same component instance is returned for every place, and a Swing component has one parent,
   * so it can show on one toolbar at a time.
   */
  override fun createCustomComponent(presentation: Presentation, place: String): JComponent = component

  override fun actionPerformed(e: AnActionEvent) = Unit
}
