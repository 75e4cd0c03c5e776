// Stand-in for the host Python plug-in's command-console CommandExecutor: runs a command typed in the console. Both
// generations of execute are offered; each runs the other.
package com.jetbrains.commandInterface.command;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.module.Module;

import java.util.List;

public interface CommandExecutor {
  default void execute(String commandName, Module module, List<String> parameters, ConsoleView consoleView) {
    execute(commandName, module, parameters, consoleView, null);
  }

  default void execute(String commandName, Module module, List<String> parameters, ConsoleView consoleView, Runnable onExecuted) {
    execute(commandName, module, parameters, consoleView);
    if (onExecuted != null) onExecuted.run();
  }
}
