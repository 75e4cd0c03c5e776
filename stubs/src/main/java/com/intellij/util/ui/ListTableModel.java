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

  public ColumnInfo<Item, ?>[] getColumnInfos() { return myColumns; }

  public List<Item> getItems() { return myItems; }

  public Item getItem(int row) { return myItems.get(row); }

  @Override public int getRowCount() { return myItems.size(); }

  @Override public int getColumnCount() { return myColumns.length; }

  @Override public String getColumnName(int column) { return myColumns[column].getName(); }

  @Override public Class<?> getColumnClass(int column) { return myColumns[column].getColumnClass(); }

  @Override public Object getValueAt(int row, int column) { return myColumns[column].valueOf(myItems.get(row)); }
}
