package com.jetbrains.python.scientific.figures

import com.google.gson.stream.JsonReader
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.python.scientific.PySciProjectComponent
import com.jetbrains.python.scientific.figures.base.FigureBase
import com.jetbrains.python.scientific.figures.image.ImageFigure
import com.jetbrains.python.scientific.figures.image.ImageVirtualFile
import com.jetbrains.python.scientific.figures.interactive.InteractiveFigure
import org.jetbrains.ide.HttpRequestHandler
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Base64
import javax.imageio.ImageIO

/**
 * Receives the plots Python processes send to the built-in server (the port in PYCHARM_DISPLAY_PORT): a POST of one
 * `{type, body}` message. A "matplotlib" message becomes a figure in the Plots tool window of each open project that
 * shows plots there: an interactive figure when the body holds HTML and the project uses interactive mode, else the
 * image.
 */
class PyDisplayRequestHandler : HttpRequestHandler() {
  /**
   * Only a POST to exactly /api/python/display; other methods or paths are left to other handlers.
   */
  override fun isSupported(method: String, path: String): Boolean = method == "POST" && path == PATH

  override fun process(path: String, body: InputStream): Boolean {
    val message = parse(JsonReader(InputStreamReader(body, Charsets.UTF_8)))
    // Other message types are not handled here.
    if (message.type != MATPLOTLIB_TYPE) return false
    val displayObject = getDisplayObjectFromMap(message.body)
    // Tool windows are Swing, so figures are added on the UI thread.
    ApplicationManager.getApplication().invokeLater {
      for (project in ProjectManager.getInstance().openProjects) {
        if (PySciProjectComponent.getInstance(project).isMatplotlibInToolwindow) {
          // A new figure is made per project, since one Swing component can't be shown in two
          // windows.
          PyPlotToolWindow.getInstance(project).addFigure(createFigure(displayObject, project), displayObject.plotIndex)
        }
      }
    }
    return true
  }

  private fun createFigure(displayObject: MatplotlibDisplayObject, project: Project): FigureBase {
    // The image is decoded even for interactive figures, which get it too.
    val image = ImageIO.read(ByteArrayInputStream(Base64.getDecoder().decode(displayObject.imageBase64)))
    if (displayObject.htmlString.isNotEmpty() && PySciProjectComponent.getInstance(project).isInteractivePlotsMode) {
      return InteractiveFigure.createDefault(displayObject.htmlString, image, project)
    }
    // Named by index: plot 3 becomes plot_3.png.
    return ImageFigure(ImageVirtualFile("plot_${displayObject.plotIndex}.png", image))
  }

  companion object {
    const val PATH = "/api/python/display"
    const val MATPLOTLIB_TYPE = "matplotlib"
  }
}
