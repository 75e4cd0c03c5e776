// Stand-in for the host Python plug-in's command-console CommandsInfo: the commands a console offers, the executor
// of commands it does not know, and a filter of its output.
package com.jetbrains.commandInterface.console;

import com.intellij.execution.filters.Filter;
import com.jetbrains.commandInterface.command.Command;
import com.jetbrains.commandInterface.command.CommandExecutor;

import java.util.List;

public final class CommandsInfo {
  private final List<Command> myCommands;
  private final CommandExecutor myUnknownCommandsExecutor;
  private final Filter myFilter;

  public CommandsInfo(List<Command> commands, CommandExecutor unknownCommandsExecutor, Filter filter) {
    myCommands = commands;
    myUnknownCommandsExecutor = unknownCommandsExecutor;
    myFilter = filter;
  }

  public List<Command> getCommands() {
    return myCommands;
  }

  public CommandExecutor getUnknownCommandsExecutor() {
    return myUnknownCommandsExecutor;
  }
}
