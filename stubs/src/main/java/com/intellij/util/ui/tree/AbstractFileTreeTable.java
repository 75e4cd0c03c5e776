// Stand-in for the IDE host's AbstractFileTreeTable: a table of files (filtered) with one editable value column.
package com.intellij.util.ui.tree;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileFilter;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public abstract class AbstractFileTreeTable<T> extends JTable {
  private final Class<T> myValueClass;
  private final VirtualFileFilter myFilter;
  private final DefaultTableModel myModel;

  /**
   * Project and showProjectRoots are ignored in this stub, and the rows are a flat list of the
   * given files rather than the host's tree of project files.
   */
  protected AbstractFileTreeTable(Project project, Class<T> valueClass, String valueTitle, VirtualFileFilter filter, boolean showProjectRoots) {
    myValueClass = valueClass;
    myFilter = filter;
    myModel = new DefaultTableModel(new Object[]{"File", valueTitle}, 0) {
      @Override
      public boolean isCellEditable(int row, int column) {
        return column == 1 && isValueEditableForFile((VirtualFile)getValueAt(row, 0));
      }
    };
    setModel(myModel);
  }

  protected abstract boolean isValueEditableForFile(VirtualFile file);

  public void reset(Map<VirtualFile, T> values) {
    myModel.setRowCount(0);
    for (Map.Entry<VirtualFile, T> e : values.entrySet()) {
      if (myFilter == null || myFilter.accept(e.getKey())) myModel.addRow(new Object[]{e.getKey(), e.getValue()});
    }
  }

  public Map<VirtualFile, T> getValues() {
    Map<VirtualFile, T> result = new LinkedHashMap<>();
    for (int i = 0; i < myModel.getRowCount(); i++) {
      result.put((VirtualFile)myModel.getValueAt(i, 0), myValueClass.cast(myModel.getValueAt(i, 1)));
    }
    return result;
  }
}
