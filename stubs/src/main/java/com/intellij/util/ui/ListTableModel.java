// Stand-in for the IDE host's ListTableModel: items in rows, sorted by one column's comparator.
package com.intellij.util.ui;

import javax.swing.SortOrder;
import javax.swing.table.AbstractTableModel;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ListTableModel<Item> extends AbstractTableModel {
  private final ColumnInfo<Item, ?>[] myColumns;
  private final List<Item> myItems;

  public ListTableModel(ColumnInfo<Item, ?>[] columns, List<Item> items, int selectedColumn, SortOrder order) {
    myColumns = columns;
    myItems = new ArrayList<>(items);
    Comparator<Item> comparator = columns[selectedColumn].getComparator();
    if (comparator != null) myItems.sort(order == SortOrder.DESCENDING ? comparator.reversed() : comparator);
  }

  /** Rows over the given list itself: removing a row removes it from the list. */
  @SuppressWarnings("unchecked")
  public ListTableModel(ColumnInfo<?, ?>[] columns, List<Item> items) {
    myColumns = (ColumnInfo<Item, ?>[])columns;
    myItems = items;
  }

  public ColumnInfo<Item, ?>[] getColumnInfos() { return myColumns; }

  public List<Item> getItems() { return myItems; }

  public Item getItem(int row) { return myItems.get(row); }

  @Override public int getRowCount() { return myItems.size(); }

  @Override public int getColumnCount() { return myColumns.length; }

  @Override public String getColumnName(int column) { return myColumns[column].getName(); }

  @Override public Class<?> getColumnClass(int column) { return myColumns[column].getColumnClass(); }

  @Override public Object getValueAt(int row, int column) { return myColumns[column].valueOf(myItems.get(row)); }

  @Override
  public boolean isCellEditable(int row, int column) {
    return myColumns[column].isCellEditable(myItems.get(row));
  }

  @SuppressWarnings("unchecked")
  @Override
  public void setValueAt(Object value, int row, int column) {
    ((ColumnInfo<Item, Object>)myColumns[column]).setValue(myItems.get(row), value);
    fireTableCellUpdated(row, column);
  }

  public void removeRow(int row) {
    myItems.remove(row);
    fireTableRowsDeleted(row, row);
  }
}
