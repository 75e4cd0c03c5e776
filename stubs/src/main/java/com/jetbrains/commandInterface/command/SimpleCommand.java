// Stand-in for the host Python plug-in's command-console SimpleCommand: a command run by its executor.
package com.jetbrains.commandInterface.command;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.module.Module;

import java.util.List;

public class SimpleCommand implements Command {
  private final String myName;
  private final Help myHelp;
  private final ArgumentsInfo myArgumentsInfo;
  private final CommandExecutor myExecutor;
  private final List<Option> myOptions;

  public SimpleCommand(String name, Help help, ArgumentsInfo argumentsInfo, CommandExecutor executor, List<Option> options) {
    myName = name;
    myHelp = help;
    myArgumentsInfo = argumentsInfo;
    myExecutor = executor;
    myOptions = options;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public Help getHelp(boolean tryCutOutArguments) {
    return myHelp;
  }

  @Override
  public ArgumentsInfo getArgumentsInfo() {
    return myArgumentsInfo;
  }

  @Override
  public List<Option> getOptions() {
    return myOptions;
  }

  @Override
  public void execute(String commandName, Module module, List<String> parameters, ConsoleView consoleView, Runnable onExecuted) {
    myExecutor.execute(commandName, module, parameters, consoleView, onExecuted);
  }

  public SimpleCommand(String name, Help help, ArgumentsInfo argumentsInfo, CommandExecutor executor, java.util.Collection<Option> options) {
    this(name, help, argumentsInfo, executor, new java.util.ArrayList<>(options));
  }

  public CommandExecutor getExecutor() {
    return myExecutor;
  }
}
