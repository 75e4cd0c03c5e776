// Stand-in for the host Python plug-in's PyDataViewPanelFactory (Pythonid.pyDataViewPanelFactory): makes the data
// view's panels.
package com.jetbrains.python.debugger.containerview;

import com.intellij.openapi.project.Project;
import com.jetbrains.python.debugger.PyFrameAccessor;

public interface PyDataViewPanelFactory {
  PyDataViewerPanel createDataViewPanel(Project project, PyFrameAccessor frameAccessor);
}
