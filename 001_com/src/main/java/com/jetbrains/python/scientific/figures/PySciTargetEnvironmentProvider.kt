/*
 * Adds plot settings to a Python run before its target environment is built. For console runs it
 * marks matplotlib as interactive and passes the tool window's last plot index. When plots are
 * shown in the tool window and the IDE's built-in server has a port, it binds that port into the
 * target and tells the Python side how to reach it through proxy and port variables. It also sends
 * the interactive plots mode and adds the backend helper packages to the Python path.
 */
package com.jetbrains.python.scientific.figures

import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.value.TargetEnvironmentFunctions
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.python.PythonHelpersLocator
import com.jetbrains.python.console.PydevConsoleRunnerImpl
import com.jetbrains.python.run.PythonExecution
import com.jetbrains.python.run.PythonRunParams
import com.jetbrains.python.run.PythonScripts
import com.jetbrains.python.run.target.HelpersAwareTargetEnvironmentRequest
import com.jetbrains.python.run.target.PythonCommandLineTargetEnvironmentProvider
import com.jetbrains.python.scientific.PySciProjectComponent
import com.intellij.util.net.NetUtils
import org.jetbrains.ide.BuiltInServerManager

internal class PySciTargetEnvironmentProvider : PythonCommandLineTargetEnvironmentProvider {
  override fun extendTargetEnvironment(project: Project,
                                       helpersAwareTargetRequest: HelpersAwareTargetEnvironmentRequest,
                                       pythonExecution: PythonExecution,
                                       runParams: PythonRunParams) {
    // Only console runs get these two variables; invokeAndWait runs the block on the event
    // dispatch thread and returns only after both are added.
    if (runParams is PydevConsoleRunnerImpl.PythonConsoleRunParams) {
      ApplicationManager.getApplication().invokeAndWait {
        pythonExecution.addEnvironmentVariable(
          MatplotlibBackend.PYCHARM_MATPLOTLIB_INTERACTIVE,
          "true")
        val startIndex = PyPlotToolWindow.getInstance(project).lastPlotIndex
        pythonExecution.addEnvironmentVariable(MatplotlibBackend.PYCHARM_MATPLOTLIB_INDEX,
                                               startIndex.toString())
      }
    }

    if (PySciProjectComponent.getInstance(project).isMatplotlibInToolwindow()) {
      val port = BuiltInServerManager.getInstance().port
      // A port of -1 skips all the display setup below, so no binding, display variables or helper
      // paths are added.
      if (port != -1) {

        // We need to make sure the plots port is accessible from the chosen target.
        val localPortBinding = TargetEnvironment.LocalPortBinding(port, null)
        val targetEnvironmentRequest = helpersAwareTargetRequest.targetEnvironmentRequest
        targetEnvironmentRequest.localPortBindings.add(localPortBinding)
        val targetHostPort = TargetEnvironmentFunctions.getTargetEnvironmentValue(localPortBinding)
        val targetEnvironmentVariable = targetHostPort
          .andThen { if (NetUtils.isLocalhost(it.host)) null else it }
          .andThen { if (it != null) "http://" +it.host + ":" + port else null }
        pythonExecution.addEnvironmentVariable(MatplotlibBackend.PYCHARM_DISPLAY_HTTP_PROXY,
                                               targetEnvironmentVariable)

        // Carries the port as the target sees it, which may differ from the local port used in the
        // proxy URL.
        val port2TargetEnvironmentVariable = targetHostPort
          .andThen { it.port.toString() }
        pythonExecution.addEnvironmentVariable(MatplotlibBackend.PYCHARM_DISPLAY_PORT,
                                               port2TargetEnvironmentVariable)

        LOG.info("Plots on port: " + port)

        // The mode flag is sent as the text 1 or 0.
        val interactivePlots = if (PySciProjectComponent.getInstance(project).isInteractivePlotsMode) 1 else 0
        pythonExecution.addEnvironmentVariable(MatplotlibBackend.PYCHARM_INTERACTIVE_PLOTS,
                                               interactivePlots.toString())

        LOG.info("Interactive plots: $interactivePlots")

        // Each backend package name is resolved to its helper path, and those paths are added to
        // the Python path so the process can import them.
        val helpersPaths = MatplotlibBackend.PYCHARM_MATPLOTLIB_BACKEND_PACKAGES
          .map { PythonHelpersLocator.getHelperPath(it) }
        PythonScripts.applyHelperPackageToPythonPath(pythonExecution, helpersPaths, helpersAwareTargetRequest)
      }
    }
  }

  companion object {
    private val LOG = Logger.getInstance(Logger::class.java)
  }
}
