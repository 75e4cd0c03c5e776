// Stand-in for the IDE host's Executor: the kinds of run (Run, Debug, Profile ...), registered as executors.
package com.intellij.execution;

import com.intellij.openapi.extensions.ExtensionPointName;

import javax.swing.Icon;

public abstract class Executor {
  public static final ExtensionPointName<Executor> EXECUTOR_EXTENSION_NAME = ExtensionPointName.create("com.intellij.executor");

  /**
   * Each getter except getId returns null by default here, while in the host's Executor they are
   * abstract, so each executor must supply its own.
   */
  public String getToolWindowId() {
    return null;
  }

  public Icon getToolWindowIcon() {
    return null;
  }

  public Icon getIcon() {
    return null;
  }

  public Icon getDisabledIcon() {
    return null;
  }

  public String getDescription() {
    return null;
  }

  public String getActionName() {
    return null;
  }

  public abstract String getId();

  public String getStartActionText() {
    return null;
  }

  public String getContextActionId() {
    return null;
  }

  public String getHelpId() {
    return null;
  }

  public static Executor findById(String id) {
    for (Executor executor : EXECUTOR_EXTENSION_NAME.getExtensionList()) {
      if (executor.getId().equals(id)) return executor;
    }
    return null;
  }
}
