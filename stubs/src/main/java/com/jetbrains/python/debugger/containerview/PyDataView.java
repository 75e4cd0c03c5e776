// Stand-in for the host Python plug-in's PyDataView: the data view's project settings (coloring, column auto-resize)
// and its panels, made by the registered panel factory (Pythonid.pyDataViewPanelFactory) or plain.
package com.jetbrains.python.debugger.containerview;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.debugger.PyFrameAccessor;

/**
 * Static helpers only, whereas the real data view is a project service that also owns a tool
 * window.
 */
public final class PyDataView {
  public static final ExtensionPointName<PyDataViewPanelFactory> PANEL_FACTORY = new ExtensionPointName<>("Pythonid.pyDataViewPanelFactory");
  private static final String COLORING = "python.debugger.dataview.coloring";
  private static final String AUTO_RESIZE = "python.debugger.dataview.autoresize";

  private PyDataView() {
  }

  public static PyDataViewerPanel createDataViewPanel(Project project, PyFrameAccessor frameAccessor) {
    for (PyDataViewPanelFactory factory : PANEL_FACTORY.getExtensionList()) return factory.createDataViewPanel(project, frameAccessor);
    return new PyDataViewerPanel(project, frameAccessor);
  }

  public static boolean isColoringEnabled(Project project) {
    return PropertiesComponent.getInstance(project).getBoolean(COLORING, true);
  }

  public static void setColoringEnabled(Project project, boolean value) {
    PropertiesComponent.getInstance(project).setValue(COLORING, value, true);
  }

  public static boolean isAutoResizeEnabled(Project project) {
    return PropertiesComponent.getInstance(project).getBoolean(AUTO_RESIZE, true);
  }
}
