/*
 * Shows a plot image in a Plots tab: the panel holds one centred label with the image, and the tab
 * is titled with the file name through the base class helper.
 */
package com.jetbrains.python.scientific.figures.image

import com.intellij.ui.tabs.TabInfo
import com.jetbrains.python.scientific.figures.base.FigureBase
import java.awt.BorderLayout
import java.awt.image.BufferedImage
import javax.swing.ImageIcon
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * A plain (PNG) plot: the tab shows the image.
 */
class ImageFigure(val imageVirtualFile: ImageVirtualFile) : FigureBase() {
  /**
   * The image is read when the figure is made, so it has to still be in memory then, before
   * clearImage drops it.
   */
  override val tabInfo: TabInfo = createTabInfo(imageVirtualFile, JPanel(BorderLayout()).apply {
    add(JLabel(ImageIcon(imageVirtualFile.image as BufferedImage)), BorderLayout.CENTER)
  })
}
