// Stand-in for the host Python plug-in's CommandLinePatcher: changes a command line before it starts.
package com.jetbrains.python.run;

import com.intellij.execution.configurations.GeneralCommandLine;

@FunctionalInterface
public interface CommandLinePatcher {
  void patchCommandLine(GeneralCommandLine commandLine);
}
