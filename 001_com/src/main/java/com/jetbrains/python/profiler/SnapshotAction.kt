/*
 * Requests a profiler snapshot asynchronously and passes the response, with the SDK and process
 * handler, to processResponse. The action stays enabled while the profiled process has not
 * terminated.
 */
package com.jetbrains.python.profiler

import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.intellij.execution.process.ProcessHandler
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.AppExecutorUtil

class SnapshotAction(val project: Project,
                     val profilerCommunication: ProfilerCommunication,
                     val processHandler: ProcessHandler) :
    AnAction(PythonProfilerBundle.message("action.PyProfiler.CaptureSnapshot.text"),
        PythonProfilerBundle.message("action.PyProfiler.CaptureSnapshot.description"), AllIcons.Actions.ProfileCPU) {
    override fun actionPerformed(e: AnActionEvent) {
        // captureSnapshot returns a future, and its callback runs on the application executor
        // pool, so actionPerformed does not wait for the capture.
        Futures.addCallback(profilerCommunication.captureSnapshot(), object : FutureCallback<ProfilerResponse> {
            override fun onSuccess(response: ProfilerResponse?) {
                // The response is asserted non-null, so a null success result throws
                // NullPointerException inside the callback.
                processResponse(project, profilerCommunication.sdk, response!!, processHandler)
            }
            override fun onFailure(t: Throwable) {
                throw UnsupportedOperationException()
            }
        }, AppExecutorUtil.getAppExecutorService())
    }

    override fun update(e: AnActionEvent) {
        e.presentation.isEnabled = !processHandler.isProcessTerminated;
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
      // Update runs on the event dispatch thread and reads only the process handler's termination
      // flag.
      return ActionUpdateThread.EDT
    }
}
