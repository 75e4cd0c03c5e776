/*
 * Provides a "Navigate to Source" action. When it runs, findNavigatables looks up source targets
 * for the stored FunctionStat in the given profile stats, and navigate is called only when at
 * least one target was found.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.jetbrains.python.profiler.FunctionStat
import com.jetbrains.python.profiler.ProfileStats
import com.jetbrains.python.profiler.findNavigatables
import com.jetbrains.python.profiler.navigate

internal class NavigateFromNodeToSourceAction(val project: Project, val funtionStat: FunctionStat, val profileStats: ProfileStats) : AnAction("Navigate to Source") {

  override fun actionPerformed(e: AnActionEvent) {
    val navigatables = findNavigatables(project, funtionStat, profileStats)
    if (navigatables.size > 0) {
      navigate(navigatables)
    }

  }

}
