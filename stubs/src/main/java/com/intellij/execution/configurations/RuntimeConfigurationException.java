// Stand-in for the IDE host's RuntimeConfigurationException: a run configuration's settings are not right.
package com.intellij.execution.configurations;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.ConfigurationQuickFix;

public class RuntimeConfigurationException extends ConfigurationException {
  public RuntimeConfigurationException(String message) {
    super(message);
  }

  private ConfigurationQuickFix myQuickFix;

  public ConfigurationQuickFix getConfigurationQuickFix() { return myQuickFix; }

  public void setQuickFix(ConfigurationQuickFix quickFix) {
    myQuickFix = quickFix;
  }

  public void setQuickFix(Runnable quickFix) {
    myQuickFix = dataContext -> quickFix.run();
  }
}
