// Stand-in for the host Python plug-in's PyDataViewerPanel: the data viewer panel. It shows a value's cells (read
// through the frame accessor), or the error reading them, in its table panel, with a footer (slice and format fields,
// not stood in for).
package com.jetbrains.python.debugger.containerview;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.debugger.ArrayChunk;
import com.jetbrains.python.debugger.PyDebugValue;
import com.jetbrains.python.debugger.PyDebuggerException;
import com.jetbrains.python.debugger.PyFrameAccessor;
import com.jetbrains.python.debugger.array.AbstractDataViewTable;

import java.awt.BorderLayout;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PyDataViewerPanel extends JPanel implements Disposable {
  private final Project myProject;
  private final PyFrameAccessor myFrameAccessor;
  private final JPanel myTablePanel = new JPanel(new BorderLayout());
  protected final AtomicBoolean showFooter = new AtomicBoolean(true);
  private AbstractDataViewTable myTable;
  private PyDebugValue myDebugValue;
  private String myOriginalVarName;
  private boolean myColored;

  public PyDataViewerPanel(Project project, PyFrameAccessor frameAccessor) {
    super(new BorderLayout());
    myProject = project;
    myFrameAccessor = frameAccessor;
    myColored = PyDataView.isColoringEnabled(project);
    add(myTablePanel, BorderLayout.CENTER);
  }

  public Project getProject() { return myProject; }

  public PyFrameAccessor getFrameAccessor() { return myFrameAccessor; }

  public JPanel getTablePanel() { return myTablePanel; }

  public AbstractDataViewTable getTable() { return myTable; }

  public void setTable(AbstractDataViewTable table) { myTable = table; }

  public PyDebugValue getDebugValue() { return myDebugValue; }

  public void setDebugValue(PyDebugValue debugValue) { myDebugValue = debugValue; }

  public String getOriginalVarName() { return myOriginalVarName; }

  public boolean isColored() { return myColored; }

  public void setColored(boolean colored) { myColored = colored; }

  /** The value of the expression, evaluated in the frame; where that fails, the error is shown in the table's place. */
  public void apply(String name, boolean modifier) {
    try {
      apply(myFrameAccessor.evaluate(name, false, true), modifier);
    }
    catch (PyDebuggerException e) {
      showError(e.getMessage());
    }
  }

  private void showError(String message) {
    myTablePanel.removeAll();
    myTablePanel.add(new JLabel(message), BorderLayout.CENTER);
  }

  public void apply(PyDebugValue debugValue, boolean forceUpdate) {
    myDebugValue = debugValue;
    if (myOriginalVarName == null) myOriginalVarName = debugValue.getName();
    DataViewStrategy strategy = DataViewStrategy.getStrategy(debugValue.getType());
    try {
      doStrategyInitExecution(myFrameAccessor, strategy);
      ArrayChunk chunk = myFrameAccessor.getArrayItems(debugValue, 0, 0, -1, -1, "%");
      myTablePanel.removeAll();
      updateUI(chunk, debugValue, strategy, true);
    }
    catch (PyDebuggerException e) {
      showError(e.getMessage());
    }
  }

  /**
   * Does nothing in this stub, whereas the real panel first evaluates the strategy's init string
   * in the frame when it is not null.
   */
  protected void doStrategyInitExecution(PyFrameAccessor frameAccessor, DataViewStrategy strategy) throws PyDebuggerException {
  }

  public void updateUI(ArrayChunk arrayChunk, PyDebugValue originalDebugValue, DataViewStrategy strategy, boolean resetColumnWidth) {
    AbstractDataViewTable table = getOrCreateMainTable();
    table.setDebugValue(originalDebugValue);
    table.setChunk(arrayChunk);
    updateTabNameAndSliceField(arrayChunk, originalDebugValue, resetColumnWidth);
  }

  /**
   * Empty here, whereas the real panel renames the tab and fills the slice field from the chunk.
   */
  protected void updateTabNameAndSliceField(ArrayChunk arrayChunk, PyDebugValue originalDebugValue, boolean resetColumnWidth) {
  }

  protected AbstractDataViewTable getOrCreateMainTable() {
    if (myTable == null) myTable = new AbstractDataViewTable(true) { };
    return myTable;
  }

  public void closeEditorTabs() {
  }

  @Override
  public void dispose() {
  }
}
