package com.jetbrains.python.profiler

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.GenericProgramRunner
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.RunContentDescriptor
import com.jetbrains.python.run.AbstractPythonRunConfiguration
import com.jetbrains.python.run.CommandLinePatcher
import com.jetbrains.python.run.PythonCommandLineState
import java.net.InetAddress
import java.net.ServerSocket

/**
 * Runs Python configurations under the "Profile" executor: the script is started by the profiler helper, which
 * connects back to a server socket opened here; [ProfilerCommunication] talks to it, and the run tab gets the
 * "Capture snapshot", Stop and Close actions.
 */
class PythonProfilerRunner : GenericProgramRunner<RunnerSettings>() {
  override fun getRunnerId(): String = PYTHON_PROFILER_RUNNER_ID

  /**
   * Only Python run configurations under the Profile executor. The cast in doExecute relies on
   * this check.
   */
  override fun canRun(executorId: String, profile: RunProfile): Boolean =
    executorId == ProfilerExecutor.PROFILE_EXECUTOR_ID && profile is AbstractPythonRunConfiguration<*>

  override fun doExecute(state: RunProfileState, environment: ExecutionEnvironment): RunContentDescriptor? {
    val configuration = environment.runProfile as AbstractPythonRunConfiguration<*>
    // Fails before the socket is opened or the process started, so a missing interpreter leaves
    // nothing to close.
    val sdk = configuration.sdk ?: throw ExecutionException("No Python interpreter is set for ${configuration.name}")
    // Port 0 lets the system pick a free port, which is passed to the helper. The socket listens
    // only on loopback, and the backlog is 1 because only the helper connects.
    val serverSocket = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
    // The helper goes into the command line's profiler group, before the script and its parameters.
    val patcher = CommandLinePatcher { commandLine ->
      commandLine.parametersList.getParamsGroup(PythonCommandLineState.GROUP_PROFILER)!!
        .addParameters(profilerHelperPath(), serverSocket.localPort.toString())
    }
    // The socket has to be open before this call, because the patcher reads its port while the
    // command line is built.
    val result = (state as PythonCommandLineState).execute(environment.executor, patcher)
    val processHandler = result.processHandler
    // A helper that never connected leaves accept() waiting; closing the socket ends it.
    processHandler.addProcessListener(object : ProcessListener {
      override fun processTerminated(event: ProcessEvent) {
        serverSocket.close()
      }
    })
    val communication = ProfilerCommunication(environment.project, sdk, serverSocket, processHandler)
    return buildProfileRunContentDescriptor(environment.project, result.executionConsole as ConsoleView, processHandler,
                                            communication, configuration.name)
  }

  companion object {
    const val PYTHON_PROFILER_RUNNER_ID = "PythonProfiler"
  }
}
