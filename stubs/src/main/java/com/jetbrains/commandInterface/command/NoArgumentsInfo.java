// Stand-in for the host Python plug-in's command-console NoArgumentsInfo: a command taking no positional arguments.
package com.jetbrains.commandInterface.command;

import com.intellij.openapi.util.Pair;

public final class NoArgumentsInfo implements ArgumentsInfo {
  public static final ArgumentsInfo INSTANCE = new NoArgumentsInfo();

  private NoArgumentsInfo() {
  }

  @Override
  public Pair<Boolean, Argument> getArgument(int argumentPosition) {
    return null;
  }
}
