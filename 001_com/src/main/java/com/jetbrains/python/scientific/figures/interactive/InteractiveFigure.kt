/*
 * Presents an interactive plot as a figure tab backed by two files. The HTML file is rendered by
 * the editor registered under INTERACTIVE_FIGURE_EDITOR_TYPE_ID. The PNG image file is passed to
 * the tab and supplies the bytes returned by getBytes. The private panel can drop its browser
 * editor and later rebuild it from the same HTML file, with isHidden tracking which state it is
 * in. createDefault builds both files under a shared base name.
 */
package com.jetbrains.python.scientific.figures.interactive

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.docking.DockableContent
import com.intellij.ui.tabs.TabInfo
import com.jetbrains.python.scientific.figures.WithDockableContent
import com.jetbrains.python.scientific.figures.base.FigureBase
import com.jetbrains.python.scientific.figures.base.FigureContentPanelBase
import com.jetbrains.python.scientific.figures.image.ImageVirtualFile
import com.jetbrains.python.scientific.figures.interactive.InteractiveFigureFileEditorProvider.Companion.INTERACTIVE_FIGURE_EDITOR_TYPE_ID
import java.awt.image.BufferedImage

class InteractiveFigure(htmlVirtualFile: VirtualFile, imageVirtualFile: ImageVirtualFile, project: Project) : FigureBase(),
                                                                                                              WithDockableContent {
  override val tabInfo: TabInfo = createTabInfo(htmlVirtualFile, imageVirtualFile, project)

  override fun isInteractive(): Boolean = true

  private class ContentPanel(val virtualFile: VirtualFile, val imageVirtualFile: ImageVirtualFile, val project: Project) : FigureContentPanelBase(virtualFile, project, INTERACTIVE_FIGURE_EDITOR_TYPE_ID) {
    override val fileWithBinaryContent = imageVirtualFile
    override val format = "html"

    /**
     * Requires that the deferred editor creation has already run; otherwise reading `editor`
     * throws.
     */
    override fun closeEditor() {
      remove(editor.component)
      Disposer.dispose(editor)
      isHidden = true
    }

    override fun reinitEditor() {
      // A fresh editor is created from the same HTML file. Its component is added in a later
      // event-thread task, not before revalidate.
      addEditorComponent(virtualFile, project, INTERACTIVE_FIGURE_EDITOR_TYPE_ID)
      revalidate()
      isHidden = false
    }
  }

  private fun createTabInfo(htmlVirtualFile: VirtualFile, imageVirtualFile: ImageVirtualFile, project: Project): TabInfo {
    val panel = ContentPanel(htmlVirtualFile, imageVirtualFile, project)
    // The tab is built from the image file, not the HTML file.
    return FigureBase.createTabInfo(imageVirtualFile, panel)
  }

  override fun createDockableContent(): DockableContent<*> {
    return FigureBase.createDockableContent(tabInfo)
  }

  companion object {
    @JvmStatic
    fun createDefault(htmlString: String, image: BufferedImage, project: Project): InteractiveFigure {
      // Produces the file names myplot.html and myplot.png.
      val baseName = "myplot."
      return InteractiveFigure(
        InteractiveFigureVirtualFile("${baseName}html", htmlString),
        ImageVirtualFile("${baseName}png", image),
        project
      )
    }
  }
}
