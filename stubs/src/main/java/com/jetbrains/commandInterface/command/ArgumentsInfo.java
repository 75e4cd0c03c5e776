// Stand-in for the host Python plug-in's command-console ArgumentsInfo: the positional arguments a command takes.
package com.jetbrains.commandInterface.command;

import com.intellij.openapi.util.Pair;

public interface ArgumentsInfo {
  /** Whether the argument at the position is required, and the argument; null when there is none there. */
  Pair<Boolean, Argument> getArgument(int argumentPosition);
}
