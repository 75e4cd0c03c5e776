// Stand-in for the host Python plug-in's command-line console: a console offering commands; a line typed into it
// runs the command it names through the command's executor (the unknown-commands executor for others), its output
// printed in the console. Real here: execute.
package com.jetbrains.commandInterface.console;

import com.intellij.execution.console.LanguageConsoleView;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.openapi.module.Module;
import com.jetbrains.commandInterface.command.Command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CommandConsole extends ConsoleViewImpl implements LanguageConsoleView {
  private final Module myModule;
  private final String myTitle;
  private final CommandsInfo myCommandsInfo;

  CommandConsole(Module module, String title, CommandsInfo commandsInfo) {
    super(module.getProject(), true);
    myModule = module;
    myTitle = title;
    myCommandsInfo = commandsInfo;
  }

  @Override
  public String getTitle() {
    return myTitle;
  }

  public CommandsInfo getCommandsInfo() {
    return myCommandsInfo;
  }

  /** Runs the typed line: the command its first word names, with the other words as its parameters. */
  public void execute(String line, Runnable onExecuted) {
    List<String> words = new ArrayList<>(Arrays.asList(line.trim().split("\\s+")));
    String name = words.remove(0);
    for (Command command : myCommandsInfo.getCommands() == null ? List.<Command>of() : myCommandsInfo.getCommands()) {   // none: not read
      if (command.getName().equals(name)) {
        command.execute(name, myModule, words, this, onExecuted);
        return;
      }
    }
    if (myCommandsInfo.getUnknownCommandsExecutor() != null) {
      myCommandsInfo.getUnknownCommandsExecutor().execute(name, myModule, words, this, onExecuted);
    }
  }

  Module getModule() {
    return myModule;
  }
}
