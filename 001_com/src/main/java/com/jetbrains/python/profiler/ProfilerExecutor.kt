/*
 * Defines the profiling executor. It runs in the standard Run tool window with the profile icon,
 * uses localized texts from the profiler bundle, and registers under the id "Profiler" with the
 * context action "RunProfiler".
 */
package com.jetbrains.python.profiler

import com.intellij.execution.Executor
import com.intellij.icons.AllIcons
import com.intellij.openapi.wm.ToolWindowId

import javax.swing.Icon

class ProfilerExecutor : Executor() {
  override fun getToolWindowId(): String {
    return ToolWindowId.RUN
  }

  override fun getToolWindowIcon(): Icon {
    return AllIcons.Actions.Profile
  }

  override fun getIcon(): Icon {
    return AllIcons.Actions.Profile
  }

  /**
   * No separate disabled icon is supplied.
   */
  override fun getDisabledIcon(): Icon? {
    return null
  }

  override fun getDescription(): String {
    return PythonProfilerBundle.message("python.profiler.executor.description")
  }

  override fun getActionName(): String {
    return PythonProfilerBundle.message("python.profiler.executor.action.name")
  }

  override fun getId(): String {
    return PROFILE_EXECUTOR_ID
  }

  override fun getStartActionText(): String {
    return PythonProfilerBundle.message("python.profiler.executor.start.action.text")
  }

  override fun getContextActionId(): String {
    return "RunProfiler"
  }

  override fun getHelpId(): String? {
    return null // No help
  }

  companion object {
    /**
     * Returned by getId.
     */
    const val PROFILE_EXECUTOR_ID = "Profiler"
  }
}
