// Stand-in for the host Python plug-in's PydevConsoleRunner: only what this plug-in calls.
package com.jetbrains.python.console;

public interface PydevConsoleRunner {
  void open();
}
