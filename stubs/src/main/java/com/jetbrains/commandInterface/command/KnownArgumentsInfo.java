// Stand-in for the host Python plug-in's command-console KnownArgumentsInfo: between a minimum and a maximum number
// of arguments, the first ones described; the last described argument stands for the rest.
package com.jetbrains.commandInterface.command;

import com.intellij.openapi.util.Pair;

public final class KnownArgumentsInfo implements ArgumentsInfo {
  private final int myMinArguments;
  private final int myMaxArguments;
  private final Argument[] myArguments;

  public KnownArgumentsInfo(int minArguments, int maxArguments, Argument... arguments) {
    myMinArguments = minArguments;
    myMaxArguments = maxArguments;
    myArguments = arguments;
  }

  @Override
  public Pair<Boolean, Argument> getArgument(int argumentPosition) {
    if (argumentPosition >= myMaxArguments || myArguments.length == 0) return null;
    return Pair.create(argumentPosition < myMinArguments, myArguments[Math.min(argumentPosition, myArguments.length - 1)]);
  }
}
