/*
 * Assembles the Run tab for a profiling session and opens profile results in an editor. The tab's
 * panel puts the console in the center and a vertical toolbar on the left, holding snapshot, stop
 * and close actions that all act on the same process handler. Results open on the UI thread
 * through a virtual file that turns remote paths into local ones with a caller-supplied function.
 */
package com.jetbrains.python.profiler

import com.intellij.execution.actions.StopProcessAction
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.execution.ui.actions.CloseAction
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.util.PathMapper

import java.awt.BorderLayout

import javax.swing.JComponent
import javax.swing.JPanel

internal fun buildProfileRunContentDescriptor(
  project: Project,
  consoleView: ConsoleView,
  processHandler: ProcessHandler,
  profilerCommunication: ProfilerCommunication,
  @NlsSafe name: String,
): RunContentDescriptor {
  val executor = DefaultRunExecutor.getRunExecutorInstance()
  val actions = DefaultActionGroup()
  // The panel is built around the still-empty group because the descriptor needs the panel, and
  // CloseAction needs the descriptor. That fixes the order: group, panel, descriptor, then
  // actions.
  val consolePanel = createConsolePanel(consoleView, actions)
  val descriptor = RunContentDescriptor(consoleView, processHandler, consolePanel, name, AllIcons.Actions.Profile)

  actions.add(SnapshotAction(project, profilerCommunication, processHandler))
  actions.add(StopProcessAction("Stop process", "Stops current process", processHandler))
  actions.add(CloseAction(executor, descriptor, project))

  return descriptor
}

private fun createConsolePanel(view: ConsoleView, actions: ActionGroup): JComponent {
  val panel = JPanel()
  panel.layout = BorderLayout()
  panel.add(view.component, BorderLayout.CENTER)
  panel.add(createToolbar(actions), BorderLayout.WEST)
  return panel
}

private fun createToolbar(actions: ActionGroup): JComponent {
  // The last argument false makes the toolbar vertical, which fits its WEST placement in the
  // panel.
  val toolbar = ActionManager.getInstance().createActionToolbar("PyProfileSession", actions, false)
  return toolbar.component
}

/**
 * Used when there is no path mapper, so paths pass through unchanged.
 */
val identityFunction: (String) -> String = { it }
/**
 * Wraps the mapper so callers only see a String-to-String function, the same shape as
 * identityFunction.
 */
fun PathMapper.asLocalPathFunction(): (String) -> String = { convertToLocal(it) }

/**
 * `file` may be null; it is passed unchanged to the virtual file.
 */
fun openProfileResultsInEditor(
  project: Project,
  profileData: ProfileStats,
  file: String?,
  localPathFunction: (String) -> String,
) {
  // The open runs later on the UI thread and is skipped if the project has been disposed by then.
  ApplicationManager.getApplication().invokeLater({
    FileEditorManager.getInstance(project)
      .openFile(ProfilerSessionVirtualFileImpl(profileData, localPathFunction, file), true)
  }, project.disposed)
}
