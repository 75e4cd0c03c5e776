// Stand-in for the IDE host's Executor: the kinds of run (Run, Debug, Profile ...), registered as executors.
package com.intellij.execution;

import com.intellij.openapi.extensions.ExtensionPointName;

import javax.swing.Icon;

public abstract class Executor {
  public static final ExtensionPointName<Executor> EXECUTOR_EXTENSION_NAME = ExtensionPointName.create("com.intellij.executor");

  public abstract String getToolWindowId();

  public abstract Icon getToolWindowIcon();

  public abstract Icon getIcon();

  public abstract Icon getDisabledIcon();

  public abstract String getDescription();

  public abstract String getActionName();

  public abstract String getId();

  public abstract String getStartActionText();

  public abstract String getContextActionId();

  public abstract String getHelpId();

  public static Executor findById(String id) {
    for (Executor executor : EXECUTOR_EXTENSION_NAME.getExtensionList()) {
      if (executor.getId().equals(id)) return executor;
    }
    return null;
  }
}
