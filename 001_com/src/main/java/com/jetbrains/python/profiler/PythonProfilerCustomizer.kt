package com.jetbrains.python.profiler

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

/**
 * Post-processes profiling results once they have been opened in the results editor.
 */
interface PythonProfilerCustomizer {
  fun postprocessProfile(project: Project, profileStats: ProfileStats)

  companion object {
    // Implementations register under this ID, so it must match the extension point declared for
    // the plugin.
    @JvmField
    val EP_NAME = ExtensionPointName.create<PythonProfilerCustomizer>("com.jetbrains.pythonpro.pythonProfilerCustomizer")
  }
}
