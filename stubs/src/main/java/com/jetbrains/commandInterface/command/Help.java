// Stand-in for the host Python plug-in's command-console Help: only what this plug-in calls (a help text).
package com.jetbrains.commandInterface.command;

public final class Help {
  private final String myHelpString;

  public Help(String helpString) {
    myHelpString = helpString;
  }

  public String getHelpString() {
    return myHelpString;
  }
}
