// Stand-in for the IDE host's TableView: a JTable over a ListTableModel, rows sorted as the model says, with
// each column's renderer.
package com.intellij.ui.table;

import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class TableView<Item> extends JTable {
  public TableView() {
  }

  public TableView(ListTableModel<Item> model) {
    super(model);
  }

  @SuppressWarnings("unchecked")
  public ListTableModel<Item> getListTableModel() {
    return (ListTableModel<Item>)getModel();
  }

  /**
   * Takes the view row as a model index with no conversion, unlike the real TableView, which
   * converts it, so results differ once rows are sorted or filtered.
   */
  public Item getSelectedObject() {
    int row = getSelectedRow();
    return row < 0 ? null : getListTableModel().getItem(row);
  }

  @Override
  public TableCellRenderer getCellRenderer(int row, int column) {
    ColumnInfo<Item, ?> info = getListTableModel().getColumnInfos()[column];
    TableCellRenderer renderer = info.getRenderer(getListTableModel().getItem(row));
    return renderer != null ? renderer : super.getCellRenderer(row, column);
  }

  public void setModelAndUpdateColumns(ListTableModel<Item> model) {
    setModel(model);
  }

  public void stopEditing() {
    if (getCellEditor() != null) getCellEditor().stopCellEditing();
  }

  @Override
  public javax.swing.table.TableCellEditor getCellEditor(int row, int column) {
    javax.swing.table.TableCellEditor editor = getListTableModel().getColumnInfos()[column].getEditor(getListTableModel().getItem(row));
    return editor != null ? editor : super.getCellEditor(row, column);
  }
}
