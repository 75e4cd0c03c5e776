/*
 * Holds the profiler's popup action ids and data keys. It also has helpers that turn a call
 * statistic into places to open, and that open the first of those places that can be reached.
 */
@file:JvmName("ProfilerViewKt")

package com.jetbrains.python.profiler

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiManager
import com.intellij.util.ui.UIUtil
import com.jetbrains.python.profiler.callgraph.CallGraphView
import com.jetbrains.python.psi.PyFile

const val POPUP_ACTIONS = "PyProfiler.Popup.Actions"
const val EXEC_STAT = "PyProfiler.ExecutionStats"

val FUNCTION_STAT = DataKey.create<FunctionStat>("FunctionStat")
val CALL_GRAPH_VIEW = DataKey.create<CallGraphView>("CallGraphView")

fun findNavigatables(project: Project,
                     callStat: CallStat,
                     localPathFunction: (String) -> String): Array<Navigatable> {
  val navigatables = ArrayList<Navigatable>()
  for (file in findSources(project, callStat.file, localPathFunction)) {
    val psiFile = PsiManager.getInstance(project).findFile(file)
    // Only Python files yield a target: the top-level function named in the stat, or else the
    // stat's line at column 0.
    val navigatable = if (psiFile is PyFile) {
      val function = psiFile.findTopLevelFunction(callStat.name)
      if (function != null) function else OpenFileDescriptor(project, file, callStat.line, 0)
    }
    else null
    if (navigatable != null) {
      navigatables.add(navigatable)
    }
  }
  return navigatables.toTypedArray<Navigatable>()
}

fun navigate(navigatables: Array<Navigatable>) {
  // Runs on the event thread and stops after the first target that can navigate; an empty array
  // does nothing.
  UIUtil.invokeLaterIfNeeded { for (n in navigatables) if (n.canNavigate()) {
    n.navigate(true)
    break
  } }
}
