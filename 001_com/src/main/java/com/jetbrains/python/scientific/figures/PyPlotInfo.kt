/*
 * Captures a figure's interactive flag and optional search key when it is built, and keeps its
 * tab's content panel to query whether the editor is hidden and to close or reinit that editor.
 */
package com.jetbrains.python.scientific.figures

import com.jetbrains.python.scientific.figures.base.FigureBase
import com.jetbrains.python.scientific.figures.base.FigureContentPanelBase

class PyPlotInfo(figure: FigureBase) {
  val isInteractive: Boolean = figure.isInteractive()
  val searchKey: Any? = if (figure.hasSearchKey())
    figure.searchKey
  else
    null
  var wasSelected = false
  /**
   * Null when the tab holds another kind of component, which makes isEditorHidden false and both
   * editor calls no-ops.
   */
  private var component: FigureContentPanelBase? = figure
    .tabInfo
    .component as? FigureContentPanelBase

  val isEditorHidden: Boolean
    get() {
      val c = component
      return c?.isHidden ?: false
    }

  fun disposeComponent() {
    component?.closeEditor()
  }

  fun reinitComponent() {
    component?.reinitEditor()
  }
}
