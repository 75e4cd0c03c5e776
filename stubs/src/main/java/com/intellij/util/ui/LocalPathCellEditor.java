// Stand-in for the IDE host's LocalPathCellEditor: a table cell editor of a path with a "..." button.
package com.intellij.util.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComponentWithBrowseButton;
import java.awt.Component;
import java.awt.event.ActionListener;
import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

public class LocalPathCellEditor extends AbstractCellEditor implements TableCellEditor {
  protected ComponentWithBrowseButton<JTextField> myComponent;

  public LocalPathCellEditor(String title, Project project) {
  }

  public LocalPathCellEditor(Project project) {
  }

  /**
   * The default listener does nothing in this stub, and the title and project are ignored; the
   * host's editor opens a file chooser and puts the chosen path into the field.
   */
  protected ActionListener createActionListener(JTable table) {
    return e -> { };
  }

  @Override
  public Object getCellEditorValue() {
    return myComponent.getChildComponent().getText();
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    myComponent = new ComponentWithBrowseButton<>(new JTextField(value == null ? "" : value.toString()), null);
    myComponent.addActionListener(createActionListener(table));
    return myComponent;
  }
}
