// Stand-in for the host Python plug-in's command-console Argument: a positional or option argument, with its help
// and the values it may take (the flag says whether only those).
package com.jetbrains.commandInterface.command;

import com.intellij.openapi.util.Pair;

import java.util.Collection;

public final class Argument {
  private final Help myHelpText;
  private final Pair<? extends Collection<String>, Boolean> myAvailableValues;
  private final ArgumentType myType;

  public Argument(Help helpText) {
    this(helpText, null, ArgumentType.STRING);
  }

  public Argument(Help helpText, Pair<? extends Collection<String>, Boolean> availableValues) {
    this(helpText, availableValues, ArgumentType.STRING);
  }

  public Argument(Help helpText, ArgumentType type) {
    this(helpText, null, type);
  }

  private Argument(Help helpText, Pair<? extends Collection<String>, Boolean> availableValues, ArgumentType type) {
    myHelpText = helpText;
    myAvailableValues = availableValues;
    myType = type;
  }

  public Help getHelpText() {
    return myHelpText;
  }

  /** The values offered, or null when any value goes. */
  public Collection<String> getAvailableValues() {
    return myAvailableValues == null ? null : myAvailableValues.first;
  }
}
