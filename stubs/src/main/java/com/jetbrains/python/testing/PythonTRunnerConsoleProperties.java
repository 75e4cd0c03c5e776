// Stand-in for the host Python plug-in's PythonTRunnerConsoleProperties: the test console's settings.
package com.jetbrains.python.testing;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.testframework.sm.runner.SMTestLocator;

public class PythonTRunnerConsoleProperties {
  private final SMTestLocator myLocator;

  /**
   * Only the locator is kept here; the plug-in's class also keeps the configuration, executor and
   * editable flag.
   */
  public PythonTRunnerConsoleProperties(RunConfiguration config, Executor executor, boolean editable, SMTestLocator locator) {
    myLocator = locator;
  }

  public SMTestLocator getTestLocator() {
    return myLocator;
  }
}
