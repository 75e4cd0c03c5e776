// Stand-in for the IDE host's RuntimeConfigurationError: settings a run cannot start with.
package com.intellij.execution.configurations;

public class RuntimeConfigurationError extends RuntimeConfigurationException {
  public RuntimeConfigurationError(String message) {
    super(message);
  }
}
