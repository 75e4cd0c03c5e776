// Stand-in for the IDE host's ColumnInfo: a table column's name, value, comparator and renderer.
package com.intellij.util.ui;

import javax.swing.table.TableCellRenderer;
import java.util.Comparator;

public abstract class ColumnInfo<Item, Aspect> {
  private final String myName;

  public ColumnInfo(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public abstract Aspect valueOf(Item item);

  public Class<?> getColumnClass() {
    return String.class;
  }

  public Comparator<Item> getComparator() {
    return null;
  }

  public TableCellRenderer getRenderer(Item item) {
    return null;
  }

  public boolean isCellEditable(Item item) {
    return false;
  }

  public void setValue(Item item, Aspect value) {
  }

  public javax.swing.table.TableCellEditor getEditor(Item item) {
    return null;
  }
}
