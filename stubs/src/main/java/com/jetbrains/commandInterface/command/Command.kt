// Stand-in for the host Python plug-in's command-console Command: a command the console knows (a Kotlin interface:
// Kotlin callers override its name, arguments and options as properties).
package com.jetbrains.commandInterface.command

import com.intellij.execution.ui.ConsoleView
import com.intellij.openapi.module.Module

interface Command {
  val name: String

  fun getHelp(tryCutOutArguments: Boolean): Help?

  val argumentsInfo: ArgumentsInfo

  val options: List<Option>

  fun execute(commandName: String, module: Module, parameters: List<String>, consoleView: ConsoleView?, onExecuted: Runnable?)
}
