// Stand-in for the host Python plug-in's process-error dialog: only what this plug-in calls.
@file:JvmName("ProcessErrors")
package com.jetbrains.python.sdk.add

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.jetbrains.python.packaging.PyExecutionException

/** Shows the failed command and its output. */
fun showProcessExecutionErrorDialog(project: Project?, e: PyExecutionException) {
  Messages.showErrorDialog(project, e.message ?: "", "Process failed")
}
