package com.jetbrains.python.scientific.figures

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.ui.content.ContentFactory
import com.jetbrains.python.scientific.figures.base.FigureBase
import com.jetbrains.python.scientific.figures.display.MatplotlibInteractivePlotsNotification
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTabbedPane

/**
 * The Plots tool window of a project: one tab per plot sent from a Python process, the newest selected.
 */
class PyPlotToolWindow(private val project: Project) {
  private val tabs = JTabbedPane()
  private val figures = mutableListOf<FigureBase>()
  private val plotInfos = mutableListOf<PyPlotInfo>()
  private var interactivePlotsSuggested = false

  val component: JComponent = JPanel(BorderLayout()).apply { add(tabs, BorderLayout.CENTER) }

  /**
   * The index the next plot of a console gets: one past the highest index shown so far.
   */
  var lastPlotIndex: Int = 0
    private set

  /**
   * Returns copies, so callers can't change the lists behind the tabs.
   */
  fun getFigures(): List<FigureBase> = figures.toList()

  fun getPlotInfos(): List<PyPlotInfo> = plotInfos.toList()

  /**
   * Adds the figure as the selected tab. The first image (not interactive) plot of the session suggests interactive
   * plots. Must be called on the UI thread.
   */
  fun addFigure(figure: FigureBase, plotIndex: Int) {
    // Keeps the highest index seen: plots 0, 5, then 2 leave 1, 6, 6.
    lastPlotIndex = maxOf(lastPlotIndex, plotIndex + 1)
    figures.add(figure)
    plotInfos.add(PyPlotInfo(figure))
    tabs.addTab(figure.tabInfo.text, figure.tabInfo.component)
    // The new tab is always the last one, so this selects it.
    tabs.selectedIndex = tabs.tabCount - 1
    // The flag belongs to this project's service, so the suggestion shows at most once while that
    // service lives.
    if (!figure.isInteractive() && !interactivePlotsSuggested) {
      interactivePlotsSuggested = true
      MatplotlibInteractivePlotsNotification.showInteractivePlotsSuggestion(project)
    }
  }

  companion object {
    const val TOOL_WINDOW_ID = "Plots"

    @JvmStatic
    fun getInstance(project: Project): PyPlotToolWindow = project.getService(PyPlotToolWindow::class.java)
  }
}

/**
 * Puts the project's plots into the Plots tool window.
 */
class PyPlotToolWindowFactory : ToolWindowFactory {
  override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
    // The tabs live in the project service, not in the tool window, so plots added before the
    // window opens are kept.
    val content = ContentFactory.getInstance().createContent(PyPlotToolWindow.getInstance(project).component, "", false)
    toolWindow.contentManager.addContent(content)
  }
}
