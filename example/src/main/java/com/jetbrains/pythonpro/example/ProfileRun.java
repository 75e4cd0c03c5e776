/*
 * Profiles a Python script end to end through the run infrastructure and dumps the resulting UI.
 * show builds a run configuration for the script with a python3 found on PATH, runs it with the
 * "Profiler" executor and its runner, and reads the new run tab. It triggers the tab's first
 * toolbar action mid-run, waits for the process and for result editors to open, and then lets
 * print walk each editor's Swing tree. find and waitUntil are shared helpers for locating
 * components and polling. The method ends the JVM itself.
 */
package com.jetbrains.pythonpro.example;

import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.execution.Executor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.table.TableView;
import com.jetbrains.python.profiler.CallStatsKt;
import com.jetbrains.python.profiler.ExecStatsView;
import com.jetbrains.python.profiler.FunctionStat;
import com.jetbrains.python.profiler.callgraph.CallGraphView;
import com.jetbrains.python.run.PythonRunConfiguration;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * {@code profile <script.py>}: runs the project's script with the registered "Profile" executor and the runner
 * registered for it, as the Run tool window would. It prints the run tab (its toolbar and, once the script has
 * ended, its output), presses "Capture snapshot" while the script runs, and prints each results editor that
 * opens: the statistics table rows, the call graph's functions and calls, and the call tree. Unless headless, the editors open in windows too.
 */
final class ProfileRun {
  private ProfileRun() {
  }

  static void show(Project project, List<String> args) throws Exception {
    PythonRunConfiguration configuration = new PythonRunConfiguration(project, args.get(0));
    // findOnPath returns the first PATH entry holding an executable named python3, or the bare
    // name if none does.
    configuration.setSdkHome(findOnPath("python3"));
    configuration.setScriptName(new File(project.getBasePath(), args.get(0)).getPath());
    configuration.setWorkingDirectory(project.getBasePath());

    Executor executor = Executor.findById("Profiler");
    // The runner is whichever registered runner accepts this executor id together with the
    // configuration.
    ProgramRunner<?> runner = ProgramRunner.getRunner(executor.getId(), configuration);
    System.out.println("executor: " + executor.getActionName() + " (" + executor.getId() + "), runner: " + runner.getRunnerId());
    runner.execute(new ExecutionEnvironment(executor, runner, configuration, project));

    // Index 0 is taken as the profile run's tab, which holds only if no other run content exists
    // yet.
    RunContentDescriptor descriptor = RunContentManager.getInstance(project).getAllDescriptors().get(0);
    ActionToolbar toolbar = find(descriptor.getComponent(), ActionToolbar.class);
    System.out.println("run tab: " + descriptor.getDisplayName());
    AnAction snapshot = null;
    // Every toolbar action is printed, but only the first is kept as the action to press.
    for (AnAction action : toolbar.getActionGroup().getChildren(null)) {
      System.out.println("  toolbar: " + action.getTemplateText());
      if (snapshot == null) snapshot = action;
    }

    // The pause gives the script time to start, so the snapshot is taken while it is still
    // running.
    Thread.sleep(400);
    AnActionEvent event = AnActionEvent.createFromDataContext("PyProfileSession", new Presentation(), DataContext.EMPTY_CONTEXT);
    // update runs before actionPerformed so that the presentation's enabled flag reflects the
    // current session; a disabled action is only reported.
    snapshot.update(event);
    System.out.println("pressing " + snapshot.getTemplateText() + " (enabled: " + event.getPresentation().isEnabled() + ")");
    if (event.getPresentation().isEnabled()) snapshot.actionPerformed(event);

    descriptor.getProcessHandler().waitFor(60_000);
    FileEditorManager editors = FileEditorManager.getInstance(project);
    // Waits until at least two files are open in editors, for up to about 30 s (300 polls 100 ms
    // apart); on timeout it continues with whatever is open.
    waitUntil(() -> editors.getOpenFiles().length >= 2);
    // The empty task runs only after the events already queued on the Swing thread, so the console
    // and editors are up to date before they are read.
    SwingUtilities.invokeAndWait(() -> { });
    System.out.println("run tab output:");
    // indent(2) prefixes each line and ends the text with a newline, hence print rather than
    // println.
    System.out.print(((ConsoleViewImpl)descriptor.getExecutionConsole()).getText().indent(2));

    for (VirtualFile file : editors.getOpenFiles()) {
      for (FileEditor editor : editors.getEditors(file)) {
        System.out.println("results editor: " + editor.getName() + " (" + file.getFileType().getName() + ")");
        ExecStatsView stats = find(editor.getComponent(), ExecStatsView.class);
        // The call graph is built after the statistics view appears, so printing waits for it.
        if (stats != null) waitUntil(() -> stats.getCallGraphView() != null);
        // Swing components are read on the event thread.
        SwingUtilities.invokeAndWait(() -> print(editor));
      }
    }
    if (!GraphicsEnvironment.isHeadless()) {
      System.out.println("results editors are open in windows; closing in 5 s");
      Thread.sleep(5000);
    }
    // Exits explicitly so the process ends even while IDE threads are still alive.
    System.exit(0);
  }

  /**
   * One editor may contain a table, a graph and a tree, and each that find locates is printed.
   * Columns are padded to 44 characters, left-aligned, for the first column and 14, right-aligned,
   * for the others.
   */
  private static void print(FileEditor editor) {
    TableView<?> table = find(editor.getComponent(), TableView.class);
    if (table != null) {
      System.out.println("  statistics:");
      StringBuilder header = new StringBuilder();
      for (int c = 0; c < table.getColumnCount(); c++) header.append(c == 0 ? String.format("%-44s", table.getColumnName(c)) : String.format("%14s", table.getColumnName(c)));
      System.out.println("    " + header);
      for (int r = 0; r < table.getRowCount(); r++) {
        StringBuilder row = new StringBuilder();
        for (int c = 0; c < table.getColumnCount(); c++) {
          // The renderer's text is used, so values print as they appear on screen; a renderer that
          // is not a SimpleColoredComponent falls back to the raw value's string.
          Component cell = table.getCellRenderer(r, c).getTableCellRendererComponent(table, table.getValueAt(r, c), false, false, r, c);
          String text = cell instanceof SimpleColoredComponent ? ((SimpleColoredComponent)cell).getCharSequence() : String.valueOf(table.getValueAt(r, c));
          row.append(c == 0 ? String.format("%-44s", text) : String.format("%14s", text));
        }
        System.out.println("    " + row);
      }
    }
    CallGraphView graph = find(editor.getComponent(), CallGraphView.class);
    if (graph != null) {
      System.out.println("  call graph:");
      for (DiagramNode<?> node : graph.getBuilder().getGraphDataModel().getNodes()) System.out.println("    node: " + name(node));
      for (DiagramEdge<?> edge : graph.getBuilder().getGraphDataModel().getModel().getEdges()) {
        System.out.println("    call: " + name(edge.getSource()) + " -> " + name(edge.getTarget()));
      }
    }
    JTree tree = find(editor.getComponent(), JTree.class);
    if (tree != null) {
      System.out.println("  call tree:");
      for (int r = 0; r < tree.getRowCount(); r++) {
        Object node = tree.getPathForRow(r).getLastPathComponent();
        Component cell = tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, true, false, r, false);
        String text = cell instanceof SimpleColoredComponent ? ((SimpleColoredComponent)cell).getCharSequence() : String.valueOf(node);
        // Indentation is two spaces per level below the root, so a row whose path has 3 components
        // gets 4 spaces.
        System.out.println("    " + "  ".repeat(tree.getPathForRow(r).getPathCount() - 1) + text);
      }
    }
  }

  /**
   * Each graph node is identified by a FunctionStat, and its name and file give the printed label.
   */
  private static String name(DiagramNode<?> node) {
    FunctionStat stat = (FunctionStat)node.getIdentifyingElement();
    return CallStatsKt.functionPresentableName(stat.getName(), stat.getFile());
  }

  /**
   * A depth-first, pre-order search that returns the component itself if it matches, otherwise the
   * first match among its descendants, or null.
   */
  private static <T> T find(Component component, Class<T> type) {
    if (type.isInstance(component)) return type.cast(component);
    if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) {
        T found = find(child, type);
        if (found != null) return found;
      }
    }
    return null;
  }

  private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) Thread.sleep(100);
  }

  /**
   * Each directory on PATH is checked in order for an executable file with this name.
   */
  private static String findOnPath(String name) {
    for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
      File file = new File(dir, name);
      if (file.canExecute()) return file.getPath();
    }
    return name;
  }
}
