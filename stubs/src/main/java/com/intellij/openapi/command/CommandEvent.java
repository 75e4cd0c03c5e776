// Stand-in for the IDE host's CommandEvent: only what this plug-in calls.
package com.intellij.openapi.command;

public class CommandEvent {
  private final String myCommandName;

  public CommandEvent(String commandName) {
    myCommandName = commandName;
  }

  public String getCommandName() {
    return myCommandName;
  }
}
