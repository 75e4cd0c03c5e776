// Stand-in for the IDE host's DataManager: data providers registered on components, and a component's data context
// (the providers of it and its parents).
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataProvider;

import java.awt.Component;
import javax.swing.JComponent;

public class DataManager {
  private static final String KEY = "DataManager.dataProvider";
  private static final DataManager INSTANCE = new DataManager();

  public static DataManager getInstance() {
    return INSTANCE;
  }

  public static DataProvider getDataProvider(JComponent component) {
    return (DataProvider)component.getClientProperty(KEY);
  }

  public static void registerDataProvider(JComponent component, DataProvider provider) {
    component.putClientProperty(KEY, provider);
  }

  public static void removeDataProvider(JComponent component) {
    component.putClientProperty(KEY, null);
  }

  public DataContext getDataContext(Component component) {
    return dataId -> {
      for (Component c = component; c != null; c = c.getParent()) {
        // Only providers registered as a client property are consulted here; the real DataManager
        // also asks components that themselves implement DataProvider.
        DataProvider provider = c instanceof JComponent jc ? getDataProvider(jc) : null;
        Object data = provider == null ? null : provider.getData(dataId);
        if (data != null) return data;
      }
      return null;
    };
  }
}
