// Stand-in for the host Python plug-in's AbstractDataViewTable: the data viewer's table of a value's cells, in a
// scroll pane.
package com.jetbrains.python.debugger.array;

import com.jetbrains.python.debugger.ArrayChunk;
import com.jetbrains.python.debugger.PyDebugValue;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Each setChunk here replaces the model with a plain DefaultTableModel of the chunk; the real
 * table loads its cells lazily.
 */
public abstract class AbstractDataViewTable extends javax.swing.JPanel {
  private final JTable myTable = new JTable();
  private final JScrollPane myScrollPane = new JScrollPane(myTable);
  private PyDebugValue myDebugValue;

  protected AbstractDataViewTable(boolean autoResize) {
    myTable.setAutoResizeMode(autoResize ? JTable.AUTO_RESIZE_ALL_COLUMNS : JTable.AUTO_RESIZE_OFF);
  }

  public JTable getTable() { return myTable; }

  public JScrollPane getScrollPane() { return myScrollPane; }

  public PyDebugValue getDebugValue() { return myDebugValue; }

  public void setDebugValue(PyDebugValue debugValue) { myDebugValue = debugValue; }

  public String getVariableName() { return myDebugValue == null ? null : myDebugValue.getName(); }

  /** Shows the chunk's cells. */
  public void setChunk(ArrayChunk chunk) {
    myTable.setModel(new DefaultTableModel(chunk.getData(), chunk.getColumnLabels()));
  }
}
