// Stand-in for the host Python plug-in's command-console Help: only what this plug-in calls (a help text).
package com.jetbrains.commandInterface.command;

public final class Help {
  private final String myHelpString;
  private String myExternalHelpUrl;

  public Help(String helpString) {
    myHelpString = helpString;
  }

  public Help(String helpString, String externalHelpUrl) {
    this(helpString);
    myExternalHelpUrl = externalHelpUrl;
  }

  public String getExternalHelpUrl() {
    return myExternalHelpUrl;
  }

  public String getHelpString() {
    return myHelpString;
  }
}
