/*
 * Launches a remote Python debug configuration by opening a listening server socket on the
 * configured port, executing the run profile state and starting a debugger session whose process
 * is built around that socket. execute returns a promise at once and runs the blocking coroutine
 * doExecute on a pooled application thread. doExecute binds the socket off the UI thread, then
 * switches to the EDT to execute the state and start the session, closing the socket only if a
 * step fails. XDebugProcessStarterImpl carries the environment, configuration, execution result
 * and socket into the session's start callback.
 */
package com.jetbrains.python.debugger.remote

import com.intellij.execution.ExecutionResult
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.runners.AsyncProgramRunner
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.jetbrains.python.debugger.PyDebugRunner
import com.jetbrains.python.debugger.PyRemoteDebugProcess
import com.jetbrains.python.debugger.remote.vfs.PyRemotePositionConverter
import java.net.ServerSocket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise

class PyRemoteDebugRunner : AsyncProgramRunner<RunnerSettings>() {
  override fun getRunnerId(): String {
    return "PyRemoteDebugRunner"
  }

  /**
   * Only the default debug executor combined with a remote debug configuration is accepted.
   */
  override fun canRun(executorId: String, profile: RunProfile): Boolean {
    return DefaultDebugExecutor.EXECUTOR_ID == executorId && profile is PyRemoteDebugConfiguration
  }

  protected override fun execute(environment: ExecutionEnvironment, state: RunProfileState): Promise<RunContentDescriptor> {
    // Unsaved editor changes are written to disk before the run starts.
    FileDocumentManager.getInstance().saveAllDocuments()

    val promise = AsyncPromise<RunContentDescriptor>()
    AppExecutorUtil.getAppExecutorService().execute {
      val descriptor = try {
        runBlocking { doExecute(environment, state) }
      }
      catch (e: Throwable) {
        // Any throwable from doExecute rejects the promise, and the early return skips setResult,
        // so the promise is settled once.
        promise.setError(e)
        return@execute
      }
      promise.setResult(descriptor)
    }
    return promise
  }

  private suspend fun doExecute(environment: ExecutionEnvironment, state: RunProfileState): RunContentDescriptor {
    // canRun admits only PyRemoteDebugConfiguration profiles, so this cast holds for runs routed
    // to this runner.
    val conf = environment.runProfile as PyRemoteDebugConfiguration
    val serverSocket = withContext(Dispatchers.IO) {
      // If binding fails, the exception is thrown before the try block, so there is no socket to
      // close.
      ServerSocket(conf.port)
    }
    try {
      val modalityState = ModalityState.defaultModalityState()
      // The context element carries the default modality state into the EDT dispatch.
      return withContext(Dispatchers.EDT + modalityState.asContextElement()) {
        // The non-null assertion throws on a null result, which reaches the catch below and closes
        // the socket.
        val result = state.execute(environment.executor, this@PyRemoteDebugRunner)!!
        (XDebuggerManager.getInstance(environment.project)
          .startSession(environment, XDebugProcessStarterImpl(environment, conf, result, serverSocket))
          .runContentDescriptor)
      }
    }
    catch (err: Throwable) {
      // Close the socket and keep any failure of closing it as a suppressed exception
      try {
        // The socket is closed only on failure; on success it stays open and is handed to the
        // debug process.
        withContext(Dispatchers.IO) {
          serverSocket.close()
        }
      }
      catch (e: Throwable) {
        err.addSuppressed(e)
      }
      throw err
    }
  }

  private class XDebugProcessStarterImpl(
    val environment: ExecutionEnvironment,
    val conf: PyRemoteDebugConfiguration,
    val result: ExecutionResult,
    val serverSocket: ServerSocket,
  ) : XDebugProcessStarter() {
    override fun start(session: XDebugSession): XDebugProcess {
      val pyDebugProcess = PyRemoteDebugProcess(session, serverSocket,
                                                result.executionConsole, result.processHandler,
                                                conf.getSettraceCall(serverSocket.localPort))
      pyDebugProcess.setPositionConverter(PyRemotePositionConverter(pyDebugProcess, conf.mappingSettings))
      PyDebugRunner.createConsoleCommunicationAndSetupActions(environment.project, result, pyDebugProcess, session)
      return pyDebugProcess
    }
  }

  companion object {
    /**
     * Holds the same value that getRunnerId returns.
     */
    const val PY_REMOTE_DEBUG_RUNNER: String = "PyRemoteDebugRunner"
  }
}
