// Stand-in for the IDE host's ConsoleView: a console that shows a process handler's output.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;

public interface ConsoleView extends ExecutionConsole {
  void attachToProcess(ProcessHandler handler);

  void print(String text, ConsoleViewContentType type);
}
