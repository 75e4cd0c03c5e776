/*
 * Builds the process command line and console for running a Flask server on top of the Python run
 * state. generateCommandLine takes the parent's command line and adds interpreter options, then
 * `-m flask`, then `run` with any extra options. It also sets the working directory and the
 * FLASK_APP, FLASK_ENV and FLASK_DEBUG variables. createAndAttachConsole prints those variables
 * and the folder before any process output. Both methods call getEnvs, so they read the
 * configuration afresh each time.
 */
package com.jetbrains.flask.runServer

import com.intellij.execution.Executor
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.project.Project
import com.jetbrains.python.run.PythonCommandLineState
import java.io.File

class FlaskRunServerConfigurationEnvironment(
  private val configuration: FlaskRunServerConfiguration,
  environment: ExecutionEnvironment
) : PythonCommandLineState(configuration, environment) {

  /**
   * FLASK_DEBUG is always "1" or "0"; the null handling in the callers only matters for the other
   * two entries.
   */
  private fun getEnvs() = mapOf(
    FLASK_APP to configuration.flaskAppContent,
    FLASK_ENV to configuration.flaskOptions.flaskEnv,
    FLASK_DEBUG to if (configuration.flaskOptions.flaskDebug) "1" else "0"
  )

  override fun generateCommandLine(): GeneralCommandLine {
    val commandLine = super.generateCommandLine()
    // Each `!!` throws if the parent did not create the named group.
    commandLine.parametersList.getParamsGroup("Exe Options")!!
      .addParametersString(configuration.interpreterOptions)
    commandLine.parametersList.getParamsGroup("Module")!!.let {
      it.addParameter("-m")
      it.addParameter("flask")
    }
    commandLine.parametersList.getParamsGroup("Script")!!.let {
      it.addParameter("run")
      // A null additionalOptions adds nothing after `run`; otherwise the string is split into
      // separate parameters.
      configuration.flaskOptions.additionalOptions?.let(it::addParametersString)
    }
    commandLine.workDirectory = File(configuration.workingDirectorySafe)
    // Null values are skipped, so no entry is written for them.
    getEnvs().forEach { (key, value) ->
      if (value != null) {
        commandLine.environment[key] = value
      }
    }
    return commandLine
  }

  override fun createAndAttachConsole(project: Project?, processHandler: ProcessHandler?, executor: Executor?): ConsoleView {
    val console = super.createAndAttachConsole(project, processHandler, executor)
    val messages = mutableListOf<String>()
    getEnvs().forEach { (key, value) ->
      messages.add("$key"+(if (value.isNullOrBlank()) " not set" else " = $value"))
    }
    messages.add("In folder ${configuration.workingDirectorySafe}")
    console.print(messages.joinToString("\n")+"\n", ConsoleViewContentType.SYSTEM_OUTPUT)
    return console
  }
}
