package com.jetbrains.pythonpro.example;

import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.jetbrains.python.run.PythonRunConfiguration;
import com.jetbrains.python.run.PythonRunner;
import com.jetbrains.python.scientific.PySciProjectComponent;
import com.jetbrains.python.scientific.figures.PyPlotToolWindow;
import com.jetbrains.python.scientific.figures.base.FigureBase;
import com.jetbrains.python.sdk.PythonSdkType;
import java.io.File;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * {@code sci-settings}: the "Python Scientific" settings page made from its registration, "Show plots in tool window"
 * clicked and applied, and the project's settings before and after.
 * {@code plots [script] [interpreter] [interactive]}: a Python script (default plots/sine.py; the interpreter, default
 * /usr/bin/python3, needs Debian's python3-matplotlib) run with the host's Python runner while "Show plots in tool
 * window" is on: the registered target-environment provider gives the run the plots port and the matplotlib backend
 * helpers, the script's plt.show() sends its figure to the built-in server, and the plot appears in the Plots tool
 * window, which opens in a window. With {@code interactive}, "Use interactive mode" is ticked on the settings page and
 * applied before the run: a figure the script sends as HTML (matplotlib with mpld3) opens in the interactive figure editor.
 */
final class SciView {
  private SciView() {
  }

  static void settings(Project project, List<String> args) throws Exception {
    PySciProjectComponent settings = PySciProjectComponent.getInstance(project);
    // Built from the registration with id "PyScientificConfigurable"; orElseThrow throws if no
    // such registration exists.
    Configurable page = new ExtensionPointName<Configurable>("com.intellij.projectConfigurable").getRegistrations().stream()
      .filter(r -> "PyScientificConfigurable".equals(r.getAttribute("id"))).findFirst().orElseThrow().createInstance(project);
    JComponent component = page.createComponent();
    System.out.println("show plots in tool window: " + settings.isMatplotlibInToolwindow() + ", interactive: " + settings.isInteractivePlotsMode());
    // Assumes the first child of the page's first child is the "Show plots in tool window" button.
    AbstractButton showPlots = (AbstractButton)((JComponent)component.getComponent(0)).getComponent(0);
    // The click only changes the page; the project's settings change at apply().
    showPlots.doClick();
    System.out.println("modified after a click on \"" + showPlots.getText() + "\": " + page.isModified());
    page.apply();
    Screens.show("Settings: " + page.getDisplayName(), component);
    System.out.println("after Apply: show plots in tool window: " + settings.isMatplotlibInToolwindow() + ", interactive: " + settings.isInteractivePlotsMode());
  }

  /** "Use interactive mode" ticked on the "Python Scientific" settings page made from its registration, and applied. */
  private static void interactive(Project project) throws Exception {
    Configurable page = new ExtensionPointName<Configurable>("com.intellij.projectConfigurable").getRegistrations().stream()
      .filter(r -> "PyScientificConfigurable".equals(r.getAttribute("id"))).findFirst().orElseThrow().createInstance(project);
    JComponent component = page.createComponent();
    // Loads the current settings into the page so the box's state below reflects them.
    page.reset();
    // The second button in depth-first component order.
    AbstractButton interactive = buttons(component).get(1);   // under "Show plots in tool window"
    // Clicked only when not already ticked, so running again does not untick it.
    if (!interactive.isSelected()) interactive.doClick();
    System.out.println("settings: \"" + interactive.getText() + "\" ticked" + (interactive.isEnabled() ? "" : " (disabled)") +
                       ", modified: " + page.isModified());
    page.apply();
  }

  static void plots(Project project, List<String> options) throws Exception {
    // Every "interactive" word is dropped wherever it appears; what remains is read as [script]
    // [interpreter].
    List<String> args = options.stream().filter(a -> !a.equals("interactive")).toList();
    // The sizes differ only if "interactive" was given. The setting is applied before the run, so
    // the run sees it.
    if (args.size() < options.size()) interactive(project);
    // Canonical, so the configuration gets an absolute path with "." and ".." resolved.
    File script = new File(project.getBasePath(), args.isEmpty() ? "plots/sine.py" : args.get(0)).getCanonicalFile();
    String interpreter = args.size() > 1 ? args.get(1) : "/usr/bin/python3";
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), interpreter, null));
    PythonRunConfiguration configuration = new PythonRunConfiguration(project, script.getName());
    configuration.setSdkHome(interpreter);
    configuration.setScriptName(script.getPath());
    // Relative paths in the script resolve against the script's own folder.
    configuration.setWorkingDirectory(script.getParent());
    System.out.println("show plots in tool window: " + PySciProjectComponent.getInstance(project).isMatplotlibInToolwindow() +
                       ", interactive: " + PySciProjectComponent.getInstance(project).isInteractivePlotsMode());

    PythonRunner runner = new PythonRunner();
    runner.execute(new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), runner, configuration, project));
    List<RunContentDescriptor> descriptors = RunContentManager.getInstance(project).getAllDescriptors();
    // The newest descriptor is taken as the run just started.
    RunContentDescriptor descriptor = descriptors.get(descriptors.size() - 1);
    // Waits up to 60 s for the script, then kills it; the next line allows up to 5 s for the
    // process to exit.
    if (!descriptor.getProcessHandler().waitFor(60000)) descriptor.getProcessHandler().destroyProcess();
    descriptor.getProcessHandler().waitFor(5000);
    System.out.println("run tab: " + descriptor.getDisplayName() + "; output:");
    // indent(2) prefixes each line with two spaces and ends the text with a newline.
    System.out.print(((ConsoleViewImpl)descriptor.getExecutionConsole()).getText().indent(2));
    SwingUtilities.invokeAndWait(() -> { });   // the plots received are added on the UI thread

    ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(PyPlotToolWindow.TOOL_WINDOW_ID);
    List<FigureBase> figures = PyPlotToolWindow.getInstance(project).getFigures();
    System.out.println("tool window " + toolWindow.getId() + ": " + figures.size() + " plot(s)");
    for (FigureBase figure : figures) {
      JComponent shown = figure.getTabInfo().getComponent();
      System.out.println("  tab " + figure.getTabInfo().getText() + " (interactive: " + figure.isInteractive() + ", " +
                         shown.getPreferredSize().width + "x" + shown.getPreferredSize().height + ")");
    }
    Screens.show("Tool window: " + toolWindow.getId(), toolWindow.getComponent());
  }

  /**
   * Depth-first, in component order; the children of a button are not searched.
   */
  private static List<AbstractButton> buttons(java.awt.Component c) {
    List<AbstractButton> result = new java.util.ArrayList<>();
    if (c instanceof AbstractButton button) result.add(button);
    else if (c instanceof java.awt.Container container) for (java.awt.Component child : container.getComponents()) result.addAll(buttons(child));
    return result;
  }
}
