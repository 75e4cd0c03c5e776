// Stand-in for the host Python plug-in's command-console Option: a command's option, its names and argument.
package com.jetbrains.commandInterface.command;

import com.intellij.openapi.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Option {
  private final Pair<Integer, Argument> myArgumentAndQuantity;
  private final Help myHelp;
  private final List<String> myShortNames;
  private final List<String> myLongNames;

  public Option(Pair<Integer, Argument> argumentAndQuantity, Help help, Collection<String> shortNames, Collection<String> longNames) {
    myArgumentAndQuantity = argumentAndQuantity;
    myHelp = help;
    myShortNames = new ArrayList<>(shortNames);
    myLongNames = new ArrayList<>(longNames);
  }

  public List<String> getAllNames() {
    List<String> names = new ArrayList<>(myShortNames);
    names.addAll(myLongNames);
    return names;
  }

  public Help getHelp() {
    return myHelp;
  }

  public Pair<Integer, Argument> getArgumentAndQuantity() {
    return myArgumentAndQuantity;
  }

  public List<String> getShortNames() {
    return myShortNames;
  }

  public List<String> getLongNames() {
    return myLongNames;
  }
}
