package com.jetbrains.python.profiler

import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.roots.ProjectRootManager

/**
 * Opens the profiling results read from the given .pstat file in an editor
 * and lets the registered customizers post-process them.
 */
fun openSnapshotInEditor(sdk: Sdk?, project: Project, pstatFile: String) {
  // The content roots are passed to openProfile along with the file.
  val roots = ProjectRootManager.getInstance(project).contentRoots
  val profileStats = openProfile(sdk, pstatFile, roots)
  // A null result means nothing is opened and no customizer runs.
  if (profileStats != null) {
    // identityFunction leaves file paths unchanged.
    openProfileResultsInEditor(project, profileStats, pstatFile, identityFunction)
    // Customizers run only after the results have been opened in the editor.
    PythonProfilerCustomizer.EP_NAME.extensions.forEach { it.postprocessProfile(project, profileStats) }
  }
}
