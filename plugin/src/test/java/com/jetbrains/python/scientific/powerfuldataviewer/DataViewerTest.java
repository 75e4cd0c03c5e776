/*
 * Tests the data viewer against a fake debugger frame. PyDataView builds the panel for variable m,
 * and the tests inspect its table, focus link and editor tabs. Registered actions are fired by id
 * with a data context built from the panel, and the heat map action is driven against a small
 * grid. The event helper answers the project key itself and passes every other key to the data
 * context of the panel's table panel, so actions act on the panel they were given. Tests that
 * change the new table mode or the coloring setting set them again at the end.
 */
package com.jetbrains.python.scientific.powerfuldataviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.color.GridColorModel;
import com.intellij.database.datagrid.color.GridColorModelImpl;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.HyperlinkLabel;
import com.jetbrains.python.debugger.ArrayChunk;
import com.jetbrains.python.debugger.PyDebugValue;
import com.jetbrains.python.debugger.PyFrameAccessor;
import com.jetbrains.python.debugger.containerview.PyDataView;
import com.jetbrains.python.debugger.containerview.PyDataViewerPanel;
import com.jetbrains.python.debugger.pydev.dataviewer.DataViewerCommandBuilder;
import com.jetbrains.python.debugger.pydev.dataviewer.DataViewerCommandResult;
import com.jetbrains.python.scientific.powerfuldataviewer.editor.DataViewFileEditor;
import com.jetbrains.python.scientific.powerfuldataviewer.editor.DataViewVirtualFile;
import com.jetbrains.pythonpro.HostFixture;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import javax.swing.JLabel;
import org.junit.jupiter.api.Test;

/** The data view's panel, its table and focus link, its toolbar actions by id, the heat map of the new table. */
class DataViewerTest {
  /** A frame holding one 2x3 array "m". */
  private static final PyFrameAccessor FRAME = new PyFrameAccessor() {
    // Every expression evaluates to the same 2x3 ndarray value with shape (2, 3), whatever name is
    // asked for.
    @Override
    public PyDebugValue evaluate(String expression, boolean execute, boolean doTrunc) {
      return new PyDebugValue(expression, "ndarray", "numpy", "[[1 2 3] [4 5 6]]", "(2, 3)", this);
    }

    @Override
    public ArrayChunk getArrayItems(PyDebugValue var, int rowOffset, int colOffset, int rows, int cols, String format) {
      // Ignores the offsets and sizes and always returns the whole 2x3 block with column labels 0,
      // 1 and 2.
      return new ArrayChunk(var, var.getName(), new Object[][]{{1, 2, 3}, {4, 5, 6}}, new String[]{"0", "1", "2"});
    }

    @Override
    public DataViewerCommandResult executeDataViewerCommand(DataViewerCommandBuilder builder) {
      // Every data viewer command succeeds with an empty result.
      return new DataViewerCommandResult(DataViewerCommandResult.ResultType.SUCCESS, "");
    }
  };

  /**
   * Returns the first match of a depth-first walk, or null when the tree holds none.
   */
  private static <T> T find(Component c, Class<T> type) {
    if (type.isInstance(c)) return type.cast(c);
    if (c instanceof Container container) {
      for (Component child : container.getComponents()) {
        T found = find(child, type);
        if (found != null) return found;
      }
    }
    return null;
  }

  /**
   * The event gets a clone of the action's template presentation, so enabling it in update does
   * not touch the action's own presentation.
   */
  private static AnActionEvent event(Project project, PowerfulPyDataViewerPanel panel, AnAction action) {
    DataContext panelData = DataManager.getInstance().getDataContext(panel.getTablePanel());
    // The project is supplied here. Any other key is answered by the table panel's context.
    DataContext data = id -> CommonDataKeys.PROJECT.is(id) ? project : panelData.getData(id);
    return AnActionEvent.createFromDataContext("PyDataView", action.getTemplatePresentation().clone(), data);
  }

  private static PowerfulPyDataViewerPanel panel(Project project) {
    PyDataViewerPanel panel = PyDataView.createDataViewPanel(project, FRAME);
    // apply loads variable m from FRAME. The panel must be the enhanced subclass, or
    // assertInstanceOf fails.
    panel.apply("m", false);
    return assertInstanceOf(PowerfulPyDataViewerPanel.class, panel);
  }

  @Test
  void dataViewMakesTheEnhancedPanelWhoseFocusLinkFollowsGoToCell() {
    PowerfulPyDataViewerPanel panel = panel(HostFixture.project());
    DataViewTableImpl table = assertInstanceOf(DataViewTableImpl.class, panel.getTable());
    assertEquals(2, table.getTable().getRowCount());
    // Row 1, column 2 of the array holds 6.
    assertEquals(6, table.getTable().getValueAt(1, 2));
    HyperlinkLabel focusLink = find(panel, HyperlinkLabel.class);
    assertFalse(focusLink.isVisible());

    // Going to row 1, column 2 shows the link with the text row:column, here 1:2.
    table.goToCell(new Pair<>(1, 2));
    assertTrue(focusLink.isVisible());
    assertEquals("1:2", focusLink.getText());
    table.goToCell(new Pair<>(5, 0));   // outside the table: nothing moves
    assertEquals("1:2", focusLink.getText());
  }

  @Test
  void coloringToggleAndOpenInEditorActionsWorkOnThePanelTheyAreGiven() {
    Project project = HostFixture.project();
    PowerfulPyDataViewerPanel panel = panel(project);
    AnAction coloring = ActionManager.getInstance().getAction("ToggleDataViewColoring");
    boolean colored = panel.isColored();
    // One toggle flips both the panel's coloring and the project setting. The second call flips
    // them back.
    coloring.actionPerformed(event(project, panel, coloring));
    assertEquals(!colored, panel.isColored());
    assertEquals(!colored, PyDataView.isColoringEnabled(project));
    coloring.actionPerformed(event(project, panel, coloring));

    AnAction openInEditor = ActionManager.getInstance().getAction("OpenInEditorAction");
    AnActionEvent e = event(project, panel, openInEditor);
    // update must enable the action before actionPerformed opens an editor tab for the variable.
    openInEditor.update(e);
    assertTrue(e.getPresentation().isEnabled());
    openInEditor.actionPerformed(e);
    DataViewVirtualFile file = panel.getEditorTabFiles().get(0);
    assertEquals("m", file.getVarName());
    DataViewFileEditor editor = assertInstanceOf(DataViewFileEditor.class, FileEditorManager.getInstance(project).getEditors(file)[0]);
    assertInstanceOf(PowerfulPyDataViewerPanel.class, editor.getComponent());
    // closeEditorTabs closes the opened editor and empties the panel's list of tab files.
    panel.closeEditorTabs();
    assertEquals(0, FileEditorManager.getInstance(project).getEditors(file).length);
    assertTrue(panel.getEditorTabFiles().isEmpty());
  }

  @Test
  void switchingToTheNewTableWithoutItsFactoryOffersToInstallJupyter() {
    Project project = HostFixture.project();
    // With new table mode off, the switch action tries to move to the new table. With no factory
    // for it, a balloon points to the Jupyter plugin.
    PowerfulPyDataViewerPanel.Companion.setNewTableMode(false);
    PowerfulPyDataViewerPanel panel = panel(project);
    AnAction switchModes = ActionManager.getInstance().getAction("SwitchBetweenTableModesAction");
    switchModes.actionPerformed(event(project, panel, switchModes));
    // The mode is set on again before the assertion, so a failing assertion still leaves it on.
    PowerfulPyDataViewerPanel.Companion.setNewTableMode(true);
    assertTrue(((JLabel)JBPopupFactory.getInstance().getLastBalloonContent()).getText().contains("needs the Jupyter plugin"));
  }

  /** A 2x2 grid of numbers with a layered color model. */
  private static final class Grid implements DataGrid {
    /**
     * Each grid has its own color model, to which the heat map adds its layer.
     */
    private final GridColorModelImpl myColors = new GridColorModelImpl();

    @Override public GridColorModel getColorModel() { return myColors; }

    @Override public int getRowCount() { return 2; }

    @Override public int getColumnCount() { return 2; }

    /**
     * Row 0 holds 0 and 100 and row 1 holds 10 and 20, so the range over the whole table is 0 to
     * 100.
     */
    @Override public Object getValueAt(int row, int column) { return new int[][]{{0, 100}, {10, 20}}[row][column]; }
  }

  @Test
  void heatMapTogglesColorTheNewTableByValuePerTableOrPerColumn() {
    Project project = HostFixture.project();
    Grid grid = new Grid();
    ActionManager actions = ActionManager.getInstance();
    // Only the new table key is answered, with the grid. Every other key gives null.
    DataContext data = id -> PowerfulPyDataViewerPanel.Companion.getPY_DATA_VIEWER_NEW_TABLE_KEY().is(id) ? grid : null;
    AnAction heatMap = actions.getAction("ToggleTableViewColoring");
    heatMap.actionPerformed(AnActionEvent.createFromDataContext("PyDataView", new Presentation(), data));
    // Toggling the heat map attaches a layer to the grid, which getFor then finds.
    TableHeatmapColorLayer layer = TableHeatmapColorLayer.getFor(grid);
    assertNotNull(layer);

    Color low = grid.getColorModel().getCellBackground(1, 0);     // 10 of 0..100 over the table
    Color high = grid.getColorModel().getCellBackground(0, 1);    // 100
    // Low values lean blue and high values lean red.
    assertTrue(low.getBlue() > low.getRed());
    assertTrue(high.getRed() > high.getBlue());

    AnAction perColumn = actions.getAction("ToggleTableViewColorPerColumn");
    // Turning per column on turns per table off, as the unselected per table toggle shows. Column
    // 0 holds 0 and 10, so 10 becomes that column's top value.
    perColumn.actionPerformed(AnActionEvent.createFromDataContext("PyDataView", new Presentation(), data));
    assertTrue(layer.getPerColumn());
    AnAction perTable = actions.getAction("ToggleTableViewColorPerTable");
    assertFalse(((com.intellij.openapi.actionSystem.ToggleAction)perTable).isSelected(
      AnActionEvent.createFromDataContext("PyDataView", new Presentation(), data)));
    Color columnHigh = grid.getColorModel().getCellBackground(1, 0);   // 10 is the highest of column 0
    assertTrue(columnHigh.getRed() > columnHigh.getBlue());

    // A second heat map toggle disables the layer, after which the grid has no background for a
    // cell.
    heatMap.actionPerformed(AnActionEvent.createFromDataContext("PyDataView", new Presentation(), data));
    assertFalse(layer.getEnabled());
    assertNull(grid.getColorModel().getCellBackground(0, 0));
    // Leaves coloring enabled for the project afterwards.
    PyDataView.setColoringEnabled(project, true);
  }
}
