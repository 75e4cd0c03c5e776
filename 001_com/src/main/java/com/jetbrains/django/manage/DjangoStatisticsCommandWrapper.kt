/*
 * Decorates a Command so that each execution is first recorded by the usage collector. Every other
 * member is forwarded to the wrapped command unchanged.
 */
package com.jetbrains.django.manage

import com.intellij.execution.ui.ConsoleView
import com.intellij.openapi.module.Module
import com.intellij.openapi.util.NlsSafe
import com.jetbrains.commandInterface.command.ArgumentsInfo
import com.jetbrains.commandInterface.command.Command
import com.jetbrains.commandInterface.command.Help
import com.jetbrains.commandInterface.command.Option
import com.jetbrains.django.manage.statistics.DjangoManagePyUsageCollector

class DjangoStatisticsCommandWrapper(private val command: Command) : Command {

  override val argumentsInfo: ArgumentsInfo
    get() = command.argumentsInfo

  override fun getHelp(detailed: Boolean): Help? {
    return command.getHelp(detailed)
  }

  override val name: @NlsSafe String
    get() = command.name

  override val options: List<Option>
    get() = command.options

  override fun execute(commandName: String, module: Module, parameters: List<String>, consoleView: ConsoleView?, onExecuted: Runnable?) {
    val collector = DjangoManagePyUsageCollector
    // Logging happens before delegation, so an attempt is counted even if the wrapped command then
    // fails or throws. Names not in the enum are recorded as OTHER.
    collector.onCommandExecuted(module.project, commandName)
    command.execute(commandName, module, parameters, consoleView, onExecuted)
  }
}
