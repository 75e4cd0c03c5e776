package com.jetbrains.python.scientific.statistics

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

/**
 * Usage events of the Plots tool window: the interactive-plots suggestion shown, and mpld3 installed from it.
 */
class PyPlotsCollector {
  object Util {
    @JvmStatic
    fun logNotificationEvent(installMpld3: Boolean, project: Project) {
      // Written to the IDE log only, one line per event, with the project name.
      LOG.info("python.sci.plots: interactive.plots.notification install_mpld3=$installMpld3 (${project.name})")
    }
  }

  companion object {
    private val LOG = Logger.getInstance(PyPlotsCollector::class.java)
  }
}
