// Stand-in for the host Python plug-in's command-console Command: a command the console knows.
package com.jetbrains.commandInterface.command;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.module.Module;

import java.util.List;

public interface Command {
  String getName();

  Help getHelp(boolean tryCutOutArguments);

  ArgumentsInfo getArgumentsInfo();

  List<Option> getOptions();

  void execute(String commandName, Module module, List<String> parameters, ConsoleView consoleView, Runnable onExecuted);
}
