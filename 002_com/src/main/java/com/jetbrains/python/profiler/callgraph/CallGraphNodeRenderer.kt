/*
 * Renders each call-graph node as a tinted Swing card, with the function name and call count on
 * top and rows of total and own time in milliseconds and percent. getRendererComponent builds an
 * outer and an inner panel and picks their borders from print mode, theme and selection. tuneNode
 * then maps the graph node back to its CallGraphNode through the CallGraphBuilder and fills the
 * inner panel.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.diagram.DiagramNode
import com.intellij.openapi.graph.builder.renderer.AbstractColoredNodeCellRenderer
import com.intellij.openapi.graph.builder.util.GraphViewUtil
import com.intellij.openapi.graph.view.Graph2DView
import com.intellij.openapi.graph.view.NodeRealizer
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiManager
import com.intellij.ui.CellRendererPanel
import com.intellij.ui.Gray
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.jetbrains.python.profiler.FunctionStat
import com.jetbrains.python.profiler.functionPresentableName
import com.jetbrains.python.profiler.percent
import java.awt.BorderLayout
import java.awt.Color
import java.awt.Font
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import javax.swing.Box
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants
import javax.swing.border.EmptyBorder
import javax.swing.border.LineBorder

internal class CallGraphNodeRenderer(project: Project, val builder: CallGraphBuilder) : AbstractColoredNodeCellRenderer(PsiManager.getInstance(project).modificationTracker) {

  /**
   * New panels are built on every call; the outer panel carries the frame and the inner one goes
   * to tuneNode to hold the content.
   */
  override fun getRendererComponent(view: Graph2DView, realizer: NodeRealizer, obj: Any?, sel: Boolean): JComponent {
    val innerPanel = CellRendererPanel.SuperPreferredSize()
    innerPanel.layout = BorderLayout()
    val outerPanel = CellRendererPanel.SuperPreferredSize()
    outerPanel.layout = BorderLayout()
    outerPanel.add(innerPanel, BorderLayout.CENTER)

    // Print mode gets a fixed 2-pixel gray frame whether or not the node is selected. Otherwise
    // the light theme puts the selection frame on the inner panel at selectionBorderWidth, and
    // Darcula puts it on the outer panel at LineBorder's default thickness.
    if (GraphViewUtil.isPrintMode()) {
      outerPanel.border = LineBorder(Gray._168, 2)
      innerPanel.border = EmptyBorder(0, 0, 0, 0)
    }
    else if (!UIUtil.isUnderDarcula()) {
      outerPanel.border = EmptyBorder(0, 0, 0, 0)
      innerPanel.border = if (sel) LineBorder(selectionColor, selectionBorderWidth, false) else EmptyBorder(0, 0, 0, 0)
    }
    else {
      outerPanel.border = if (sel) LineBorder(selectionColor) else EmptyBorder(0, 0, 0, 0)
      innerPanel.border = EmptyBorder(0, 0, 0, 0)
    }
    outerPanel.isFocusable = false
    innerPanel.isFocusable = false

    tuneNode(realizer, innerPanel)
    return outerPanel
  }

  fun tuneNode(realizer: NodeRealizer, wrapper: JPanel) {
    val node = realizer.node

    // If the builder has no diagram object for this graph node, the method returns and the wrapper
    // stays empty.
    val beansNode = builder.getNodeObject(node) as DiagramNode<FunctionStat>? ?: return

    // The diagram node must be a CallGraphNode; any other DiagramNode type makes this cast throw
    // ClassCastException.
    val callStat = (beansNode as CallGraphNode).callStat
    val nameLabel = JLabel(functionPresentableName(callStat.name, callStat.file), (beansNode as CallGraphNode).icon, SwingConstants.CENTER)
    nameLabel.font = nameLabel.font.deriveFont(Font.BOLD, (nameLabel.font.size*1.2).toFloat())
    nameLabel.border = JBUI.Borders.empty(3)
    nameLabel.horizontalAlignment = SwingConstants.LEFT
    nameLabel.foreground = Color.BLACK

    val colorIntensity = colorIntensity(callStat.totalTimeMs, callStat.baseTotalTime)

    val namePanel = CellRendererPanel.SuperPreferredSizeWithBackground()
    with (namePanel) {
      layout = BorderLayout()
      add(nameLabel, BorderLayout.CENTER)
      background = colorIntensity
    }
    wrapper.add(namePanel, BorderLayout.NORTH)

    val propertiesPanel = CellRendererPanel.SuperPreferredSizeWithBackground()
    with (propertiesPanel) {
      layout = GridBagLayout()
      border = JBUI.Borders.empty(2, 5)
      background = colorIntensity
    }
    wrapper.add(propertiesPanel, BorderLayout.CENTER)

    addTime("Total:", callStat.totalTimeMs, callStat.baseTotalTime, propertiesPanel)
    addTime("Own:", callStat.ownTimeMs, callStat.baseTotalTime, propertiesPanel)

    // The HTML entity renders a multiplication sign, so a call count of 42 shows as ×42 at the
    // right of the header.
    val callCountVal = JLabel("<html>&times;" + callStat.callCount + "</html>")
    callCountVal.foreground = Color.BLACK
    callCountVal.font = callCountVal.font.deriveFont(Font.BOLD)
    callCountVal.horizontalAlignment = SwingConstants.RIGHT
    callCountVal.border = EmptyBorder(1, 2, 1, 3)
    namePanel.add(callCountVal, BorderLayout.EAST)

    // Force labels to stick to left side
    val horizontalFill = GridBagConstraints()
    // Column 3 is the only column with weight, so it takes all spare width and columns 0 to 2 stay
    // packed at the left.
    horizontalFill.gridx = 3
    horizontalFill.gridy = 0
    horizontalFill.anchor = GridBagConstraints.WEST
    horizontalFill.fill = GridBagConstraints.HORIZONTAL
    horizontalFill.weightx = 1.0
    propertiesPanel.add(Box.createHorizontalGlue(), horizontalFill)
  }


  /**
   * The hue falls linearly with the share of base time: power = 1 - total/base and hue =
   * 0.4*power. For example, 250 ms of a 1000 ms base gives power 0.75 and hue 0.3, while a total
   * equal to the base gives hue 0, which is red. The division is in Float, so a zero base gives a
   * non-finite hue rather than an exception.
   */
  private fun colorIntensity(totalTimeMs: Int, baseTotalTime: Int): Color {
    val power = 1 - totalTimeMs.toFloat() / baseTotalTime
    val H: Double = 0.4 * power // Hue
    val S: Double = 0.5 // Saturation
    val B: Double = 1.toDouble() // Brightness

    return Color.getHSBColor(H.toFloat(), S.toFloat(), B.toFloat())
  }

  /**
   * Each call adds one row. With gridy set to RELATIVE, each component lands below the last one in
   * its column, so label, bold value and gray percent fill columns 0, 1 and 2.
   */
  private fun addTime(labelName: String, time: Int, totalTime: Int, propertiesPanel: JPanel) {
    val timeLabel = JLabel(labelName)
    timeLabel.foreground = Color.BLACK
    val timeVal = JLabel(time.toString() + "ms")
    timeVal.foreground = Color.BLACK
    val timePc = JLabel(percent(time, totalTime))
    timePc.foreground = Color.DARK_GRAY
    timeVal.font = timeVal.font.deriveFont(Font.BOLD)

    propertiesPanel.add(timeLabel, GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, Insets(2, 2, 2, 2), 0, 0))
    propertiesPanel.add(timeVal, GridBagConstraints(1, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, Insets(2, 2, 2, 2), 0, 0))
    propertiesPanel.add(timePc, GridBagConstraints(2, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, Insets(2, 2, 2, 2), 0, 0))
  }

  /**
   * Thickness of the selection frame, used only in the light-theme branch.
   */
  protected val selectionBorderWidth: Int
    get() = 2
}
