package com.jetbrains.python.scientific.figures.base

import com.intellij.ui.docking.DockableContent
import com.intellij.ui.tabs.TabInfo
import com.jetbrains.python.scientific.figures.image.ImageVirtualFile
import javax.swing.JComponent

/**
 * A plot shown as a tab of the Plots tool window.
 */
abstract class FigureBase {
  abstract val tabInfo: TabInfo

  /**
   * False here; only figures that react to input override it.
   */
  open fun isInteractive(): Boolean = false

  /**
   * searchKey is meaningful only when this returns true; by default a figure has neither.
   */
  open fun hasSearchKey(): Boolean = false

  open val searchKey: Any?
    get() = null

  companion object {
    /**
     * The tab shows the panel under the image file's name.
     */
    @JvmStatic
    fun createTabInfo(imageVirtualFile: ImageVirtualFile, panel: JComponent): TabInfo =
      TabInfo(panel).setText(imageVirtualFile.name)

    /**
     * The tab itself is what is dragged out.
     */
    @JvmStatic
    fun createDockableContent(tabInfo: TabInfo): DockableContent<*> = object : DockableContent<TabInfo> {
      // The tab is the key, so the receiving side gets the same TabInfo, panel included.
      override fun getKey(): TabInfo = tabInfo
    }
  }
}
