// Stand-in for the host Python plug-in's command-console UnknownArgumentsInfo: any number of arguments, one help.
package com.jetbrains.commandInterface.command;

import com.intellij.openapi.util.Pair;

public final class UnknownArgumentsInfo implements ArgumentsInfo {
  private final Help myHelp;

  public UnknownArgumentsInfo(Help help) {
    myHelp = help;
  }

  @Override
  public Pair<Boolean, Argument> getArgument(int argumentPosition) {
    return Pair.create(false, new Argument(myHelp));
  }
}
