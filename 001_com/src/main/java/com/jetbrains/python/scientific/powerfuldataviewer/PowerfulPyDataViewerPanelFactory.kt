package com.jetbrains.python.scientific.powerfuldataviewer

import com.intellij.openapi.project.Project
import com.jetbrains.python.debugger.PyFrameAccessor
import com.jetbrains.python.debugger.containerview.PyDataViewPanelFactory
import com.jetbrains.python.debugger.containerview.PyDataViewerPanel

/**
 * Makes the debugger's and console's data view use the enhanced panel.
 */
class PowerfulPyDataViewerPanelFactory : PyDataViewPanelFactory {
  /**
   * Every call makes a new panel bound to the given frame; panels are not shared.
   */
  override fun createDataViewPanel(project: Project, frameAccessor: PyFrameAccessor): PyDataViewerPanel =
    PowerfulPyDataViewerPanel(project, frameAccessor)
}
