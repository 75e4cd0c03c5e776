package com.jetbrains.pythonpro.example;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.jetbrains.python.debugger.ArrayChunk;
import com.jetbrains.python.debugger.PyDebugValue;
import com.jetbrains.python.debugger.PyDebuggerException;
import com.jetbrains.python.debugger.PyFrameAccessor;
import com.jetbrains.python.debugger.containerview.PyDataView;
import com.jetbrains.python.debugger.containerview.PyDataViewerPanel;
import com.jetbrains.python.debugger.pydev.dataviewer.DataViewerCommandBuilder;
import com.jetbrains.python.debugger.pydev.dataviewer.DataViewerCommandResult;
import com.jetbrains.python.scientific.powerfuldataviewer.PowerfulPyDataViewerPanel;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * {@code data-viewer [expression]}: the data view's panel, made by the registered panel factory, on a value of a
 * Python frame: dataview/frame.py run with /usr/bin/python3 stands in for the debugged frame, and the expression
 * (default rows) is read from it as a 2-D list. Prints the table, then performs the toolbar actions registered under
 * their ids (the coloring toggle, "Open in Editor", the table mode switch twice) and shows the panel in a window.
 */
final class DataViewerView {
  private DataViewerView() {
  }

  /** Values of dataview/frame.py, read by running it. */
  private record ScriptFrame(File script) implements PyFrameAccessor {
    /**
     * The expression is evaluated in the namespace left by running the script. The first line is
     * the value's type name, then one line per row of tab-joined reprs.
     */
    private List<String> run(String expression) throws PyDebuggerException {
      try {
        Process process = new ProcessBuilder("/usr/bin/python3", "-c",
          "import runpy, sys\nv = eval(sys.argv[2], runpy.run_path(sys.argv[1]))\n" +
          "print(type(v).__name__)\nfor row in v: print('\\t'.join(repr(x) for x in row))", script.getPath(), expression)
          .redirectErrorStream(true).start();
        List<String> lines = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).lines().toList();
        // Standard error is merged into the output, so on failure the last output line is the
        // message, or "failed" if there was no output.
        if (process.waitFor() != 0) throw new PyDebuggerException(lines.isEmpty() ? "failed" : lines.get(lines.size() - 1));
        return lines;
      }
      catch (java.io.IOException | InterruptedException e) {
        throw new PyDebuggerException(e.toString());
      }
    }

    @Override
    public PyDebugValue evaluate(String expression, boolean execute, boolean doTrunc) throws PyDebuggerException {
      List<String> lines = run(expression);
      // The column count comes from the first row, and is 0 when there are no rows. rows =
      // [[1,2,3],[4,5,6]] gives lines "list", "1\t2\t3", "4\t5\t6" and shape "(2, 3)".
      int columns = lines.size() > 1 ? lines.get(1).split("\t").length : 0;
      return new PyDebugValue(expression, lines.get(0), "builtins", String.join(" ", lines.subList(1, lines.size())),
                              "(" + (lines.size() - 1) + ", " + columns + ")", this);
    }

    @Override
    public ArrayChunk getArrayItems(PyDebugValue var, int rowOffset, int colOffset, int rows, int cols, String format) throws PyDebuggerException {
      List<String> lines = run(var.getName());
      List<Object[]> data = new ArrayList<>();
      for (String line : lines.subList(1, lines.size())) {
        List<Object> row = new ArrayList<>();
        // Python's True and False become Booleans. Other cells become Doubles (1 becomes 1.0) or
        // stay text, quotes of a string's repr included.
        for (String cell : line.split("\t")) row.add(cell.equals("True") || cell.equals("False") ? Boolean.valueOf(cell) : value(cell));
        data.add(row.toArray());
      }
      // Labels are "0", "1" and so on, from the first row's width; there are none when there are
      // no rows.
      String[] labels = new String[data.isEmpty() ? 0 : data.get(0).length];
      for (int i = 0; i < labels.length; i++) labels[i] = String.valueOf(i);
      return new ArrayChunk(var, var.getName(), data.toArray(new Object[0][]), labels);
    }

    /** A number, or else the value's text (a string's repr, ...). */
    private static Object value(String cell) {
      try {
        return Double.valueOf(cell);
      }
      catch (NumberFormatException notANumber) {
        return cell;
      }
    }

    @Override
    public DataViewerCommandResult executeDataViewerCommand(DataViewerCommandBuilder builder) {
      // Every data viewer command is answered with an error.
      return new DataViewerCommandResult(DataViewerCommandResult.ResultType.UNHANDLED_ERROR, "export is not stood in for");
    }
  }

  static void show(Project project, List<String> args) throws Exception {
    String expression = args.isEmpty() ? "rows" : args.get(0);
    PyDataViewerPanel panel = PyDataView.createDataViewPanel(project, new ScriptFrame(new File(project.getBasePath(), "dataview/frame.py")));
    System.out.println("data view panel: " + panel.getClass().getSimpleName());
    panel.apply(expression, false);
    // A failed evaluation leaves the panel without a table, so only the panel is shown.
    if (panel.getTable() == null) {   // the panel shows the error instead
      Screens.show("Data viewer: " + expression, panel);
      return;
    }
    JTable table = panel.getTable().getTable();
    System.out.println(expression + " (" + panel.getDebugValue().getType() + ", shape " + panel.getDebugValue().getShape() + "):");
    for (int row = 0; row < table.getRowCount(); row++) {
      StringBuilder line = new StringBuilder("  ");
      for (int column = 0; column < table.getColumnCount(); column++) line.append(table.getValueAt(row, column)).append('\t');
      System.out.println(line.toString().stripTrailing());
    }

    DataContext panelData = DataManager.getInstance().getDataContext(panel.getTablePanel());
    // The project key is answered with the project; every other key goes to the panel's context.
    DataContext data = id -> CommonDataKeys.PROJECT.is(id) ? project : panelData.getData(id);
    // the panel starts in the new table mode with the old table (no new table here): the first switch goes to the old
    // table mode, the second back to the new one, which offers to install Jupyter
    for (String id : List.of("ToggleDataViewColoring", "OpenInEditorAction", "SwitchBetweenTableModesAction", "SwitchBetweenTableModesAction")) {
      AnAction action = ActionManager.getInstance().getAction(id);
      // The presentation is cloned, so update changes the event's copy and not the action's
      // template.
      AnActionEvent event = AnActionEvent.createFromDataContext("PyDataView", action.getTemplatePresentation().clone(), data);
      // Update runs before the action is performed, as the action system does, and the enabled
      // state printed is the one update set.
      action.update(event);
      action.actionPerformed(event);
      System.out.println("action " + id + " (\"" + action.getTemplateText() + "\", enabled: " + event.getPresentation().isEnabled() + ") performed");
    }
    System.out.println("colored cells: " + panel.isColored());
    // The panel made by the registered factory is taken to be PowerfulPyDataViewerPanel.
    for (var file : ((PowerfulPyDataViewerPanel)panel).getEditorTabFiles()) {
      for (FileEditor editor : FileEditorManager.getInstance(project).getEditors(file)) {
        System.out.println("editor tab " + editor.getName() + ": " + editor.getComponent().getClass().getSimpleName());
      }
    }
    if (JBPopupFactory.getInstance().getLastBalloonContent() instanceof JLabel balloon) {
      // HTML tags are stripped from the balloon's text.
      System.out.println("balloon: " + balloon.getText().replaceAll("<[^>]+>", ""));
    }
    Screens.show("Data viewer: " + expression, panel);
  }
}
