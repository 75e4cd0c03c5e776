/*
 * Tests how plots reach the IDE. A Python run configuration's command-line environment is
 * inspected for the built-in server's port and for the plotting helper on the Python path. JSON
 * messages posted to the built-in server's display endpoint are then checked against the figures
 * the Plots tool window holds. The post helper returns only after the UI thread has run work
 * queued before it, so the figure list can be read straight after. Tests that switch project
 * settings restore them in finally blocks.
 */
package com.jetbrains.python.scientific.figures;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.notification.Notification;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.VfsUtil;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.run.PythonCommandLineState;
import com.jetbrains.python.run.PythonRunConfiguration;
import com.jetbrains.python.scientific.PySciProjectComponent;
import com.jetbrains.python.scientific.figures.base.FigureBase;
import com.jetbrains.python.scientific.figures.base.FigureContentPanelBase;
import com.jetbrains.python.scientific.figures.interactive.InteractiveFigureVirtualFile;
import com.jetbrains.pythonpro.HostFixture;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;
import org.jetbrains.ide.BuiltInServerManager;
import org.junit.jupiter.api.Test;

/** The plots port and helpers a Python run gets; plots sent to the built-in server shown in the Plots tool window. */
class PlotsTest {
  private static Map<String, String> runEnvironment(Project project) {
    // Builds a run configuration for plot.py with a fixed interpreter path and reads the
    // environment of its generated command line. getState is called with null for both arguments.
    PythonRunConfiguration configuration = new PythonRunConfiguration(project, "plot.py");
    configuration.setSdkHome("/usr/bin/python3");
    configuration.setScriptName("plot.py");
    return ((PythonCommandLineState)configuration.getState(null, null)).generateCommandLine().getEnvironment();
  }

  @Test
  void pythonRunGetsPlotsPortAndBackendOnlyWhilePlotsGoToTheToolWindow() {
    Project project = HostFixture.project();
    Map<String, String> environment = runEnvironment(project);
    // The port variable holds the built-in server's port as a decimal string, so the running
    // script can post back to it.
    assertEquals(String.valueOf(BuiltInServerManager.getInstance().getPort()), environment.get("PYCHARM_DISPLAY_PORT"));
    assertEquals("0", environment.get("PYCHARM_INTERACTIVE_PLOTS"));
    assertNull(environment.get("PYCHARM_DISPLAY_HTTP_PROXY"));   // the target is this machine
    assertNull(environment.get("PYCHARM_MATPLOTLIB_INDEX"));     // a script run, not a console
    assertTrue(environment.get("PYTHONPATH").contains(PythonHelpersLocator.getHelperPath("pycharm_matplotlib_backend")));

    // When plots do not go to the tool window, no port variable is set and the helper stays off
    // the path. getOrDefault covers a run with no PYTHONPATH at all.
    PySciProjectComponent.getInstance(project).setMatplotlibInToolwindow(false);
    try {
      Map<String, String> off = runEnvironment(project);
      assertFalse(off.containsKey("PYCHARM_DISPLAY_PORT"));
      assertFalse(off.getOrDefault("PYTHONPATH", "").contains(PythonHelpersLocator.getHelperPath("pycharm_matplotlib_backend")));
    }
    finally {
      PySciProjectComponent.getInstance(project).setMatplotlibInToolwindow(true);
    }
  }

  /**
   * Posts the JSON body to the display endpoint on localhost and returns the HTTP status. The
   * response body is discarded.
   */
  private static int post(String json) throws Exception {
    HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + BuiltInServerManager.getInstance().getPort() + "/api/python/display"))
      .POST(HttpRequest.BodyPublishers.ofString(json)).build();
    int status = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.discarding()).statusCode();
    // invokeAndWait with an empty task returns only after the UI thread has run the tasks queued
    // ahead of it.
    SwingUtilities.invokeAndWait(() -> { });   // figures are added on the UI thread
    return status;
  }

  /**
   * Builds a display message carrying a 4x3 all-black PNG as base64, plus the given type, plot
   * index and HTML. The HTML is inserted unescaped, so it must not contain quotes or backslashes.
   */
  private static String message(String type, int plotIndex, String html) throws Exception {
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
    return "{\"type\": \"" + type + "\", \"body\": {\"plot_index\": " + plotIndex + ", \"image_width\": 4, \"image_base64\": \"" +
           Base64.getEncoder().encodeToString(png.toByteArray()) + "\", \"html_string\": \"" + html + "\"}}";
  }

  @Test
  void matplotlibMessageBecomesAPlotTabOtherMessagesDoNot() throws Exception {
    PyPlotToolWindow plots = PyPlotToolWindow.getInstance(HostFixture.project());
    int before = plots.getFigures().size();
    // Plot index 6 gives the tab title plot_6.png, and the tool window's last plot index is at
    // least one past it.
    assertEquals(200, post(message("matplotlib", 6, "")));
    List<FigureBase> figures = plots.getFigures();
    assertEquals(before + 1, figures.size());
    FigureBase figure = figures.get(figures.size() - 1);
    assertEquals("plot_6.png", figure.getTabInfo().getText());
    assertFalse(figure.isInteractive());
    assertTrue(plots.getLastPlotIndex() >= 7);

    Notification suggestion = Notification.getLastNotified();   // the first image plot suggests interactive plots
    assertEquals("Interactive plots", suggestion.getTitle());
    assertEquals("Don't show again", suggestion.getActions().get(1).getTemplateText());
    // The second action, Don't show again, records on the project that interactive plots were
    // suggested.
    suggestion.getActions().get(1).actionPerformed(null);
    Project[] open = ProjectManager.getInstance().getOpenProjects();   // the last open project was notified last
    assertTrue(PySciProjectComponent.getInstance(open[open.length - 1]).isInteractivePlotsSuggested());

    // Type dataframe gets 404 and a body without image fields gets 500. Neither adds a figure, so
    // the count stays at before plus one.
    assertEquals(404, post(message("dataframe", 7, "")));
    assertEquals(500, post("{\"type\": \"matplotlib\", \"body\": {\"plot_index\": 8}}"));
    assertEquals(before + 1, plots.getFigures().size());
  }

  @Test
  void htmlPlotInInteractiveModeOpensInTheInteractiveFigureEditor() throws Exception {
    Project project = HostFixture.project();
    // Interactive mode is on only while the message is posted. The HTML string becomes the content
    // of the figure's interactive editor file.
    PySciProjectComponent.getInstance(project).setInteractivePlotsMode(true);
    try {
      assertEquals(200, post(message("matplotlib", 9, "<p>zoomable</p>")));
    }
    finally {
      PySciProjectComponent.getInstance(project).setInteractivePlotsMode(false);
    }
    SwingUtilities.invokeAndWait(() -> { });   // the panel makes its editor later on the UI thread
    List<FigureBase> figures = PyPlotToolWindow.getInstance(project).getFigures();
    FigureBase figure = figures.get(figures.size() - 1);
    assertTrue(figure.isInteractive());
    FigureContentPanelBase panel = assertInstanceOf(FigureContentPanelBase.class, figure.getTabInfo().getComponent());
    // The panel keeps the PNG under the name myplot.png, while its editor shows the HTML through
    // an InteractiveFigureVirtualFile.
    assertEquals("myplot.png", panel.getFileWithBinaryContent().getName());
    InteractiveFigureVirtualFile html = assertInstanceOf(InteractiveFigureVirtualFile.class, panel.getEditor().getFile());
    assertEquals("<p>zoomable</p>", VfsUtil.loadText(html));
    assertTrue(panel.isAncestorOf(panel.getEditor().getComponent()));
  }
}
