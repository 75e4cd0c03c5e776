package com.jetbrains.python.scientific.figures

import com.intellij.ui.docking.DockableContent

/**
 * A figure that can be dragged out of the Plots tool window.
 */
interface WithDockableContent {
  /**
   * Gives the docking code the object to carry when the figure is dragged out.
   */
  fun createDockableContent(): DockableContent<*>
}
