/*
 * Context-menu action whose label comes from the bundle key "navigate.to.source". When it is
 * performed, it finds navigation targets for its FunctionStat, using localPathFunction to map
 * paths, and navigates to them.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.jetbrains.python.profiler.FunctionStat
import com.jetbrains.python.profiler.PythonProfilerBundle
import com.jetbrains.python.profiler.findNavigatables
import com.jetbrains.python.profiler.navigate

internal class NavigateFromNodeToSourceAction(val project: Project, val functionStat: FunctionStat, val localPathFunction: (String) -> String) : AnAction(PythonProfilerBundle.message("navigate.to.source")) {

  override fun actionPerformed(e: AnActionEvent) {
    val navigatables = findNavigatables(project, functionStat, localPathFunction)
    // Does nothing when no target is found.
    if (navigatables.isNotEmpty()) navigate(navigatables)
  }
}
