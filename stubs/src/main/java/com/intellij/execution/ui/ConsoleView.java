// Stand-in for the IDE host's ConsoleView.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;

public interface ConsoleView extends ExecutionConsole {
  void print(String text, ConsoleViewContentType contentType);

  void attachToProcess(ProcessHandler processHandler);
}
