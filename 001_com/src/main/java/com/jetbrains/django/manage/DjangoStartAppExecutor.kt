/*
 * Wraps another executor so that once a command finishes, the application name found in its
 * parameters is added to the installed apps in the module's settings. The caller's callback runs
 * first, then the name is parsed, then settings are updated.
 */
package com.jetbrains.django.manage

import com.intellij.execution.ui.ConsoleView
import com.intellij.openapi.module.Module
import com.jetbrains.commandInterface.command.CommandExecutor
import com.jetbrains.django.codeInsight.DjangoSettingsPy

class DjangoStartAppExecutor private constructor(private val commandExecutor: CommandExecutor) : CommandExecutor {
  companion object {
    /**
     * The private constructor makes this the only instance, and it always delegates to the console
     * executor.
     */
    val INSTANCE: DjangoStartAppExecutor = DjangoStartAppExecutor(DjangoConsoleExecutor.INSTANCE)
  }

  override fun execute(
    commandName: String,
    module: Module,
    parameters: List<String>,
    consoleView: ConsoleView?,
    onExecuted: Runnable?,
  ) {
    // The lambda is handed to the wrapped executor as its completion callback, so settings change
    // only after the command has been run.
    commandExecutor.execute(commandName, module, parameters, consoleView) {
      onExecuted?.run()
      val appName = parseAppName(parameters)
      if (appName != null) {
        DjangoSettingsPy.insertAppToInstalledApps(appName, module)
      }
    }
  }

  // The first value that is neither an option nor an option's argument is the application name
  private fun parseAppName(parameters: List<String>): String? {
    // Splitting on "=" treats "--template=t" like "--template t". For example, ["--template=t",
    // "blog"] becomes ["--template", "t", "blog"], and "blog" is returned. Every option is assumed
    // to take exactly one following argument.
    val formattedParameters = parameters.flatMap { it.split("=") }
    var previousElementIsParameterName = false
    for (element in formattedParameters) {
      if (element.startsWith("-")) {
        previousElementIsParameterName = true
        continue
      }
      if (previousElementIsParameterName) {
        previousElementIsParameterName = false
        continue
      }
      return element
    }
    // Returns null for an empty list or when every token is an option or an option's argument, and
    // then settings stay unchanged.
    return null
  }
}
