// Stand-in for the IDE host's RuntimeConfigurationWarning: a run configuration's settings may not work.
package com.intellij.execution.configurations;

public class RuntimeConfigurationWarning extends RuntimeConfigurationException {
  public RuntimeConfigurationWarning(String message) {
    super(message);
  }
}
