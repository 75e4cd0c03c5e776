// Stand-in for the IDE host's DefaultDebugExecutor: the "Debug" executor.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;
import javax.swing.Icon;

public class DefaultDebugExecutor extends Executor {
  public static final String EXECUTOR_ID = "Debug";
  private static final DefaultDebugExecutor INSTANCE = new DefaultDebugExecutor();

  public static Executor getDebugExecutorInstance() {
    return INSTANCE;
  }

  @Override public String getToolWindowId() { return "Debug"; }

  /**
   * Null icons here; the host's Debug executor returns its debugger icons for these three.
   */
  @Override public Icon getToolWindowIcon() { return null; }

  @Override public Icon getIcon() { return null; }

  @Override public Icon getDisabledIcon() { return null; }

  @Override public String getDescription() { return "Debug selected configuration"; }

  @Override public String getActionName() { return "Debug"; }

  @Override public String getId() { return EXECUTOR_ID; }

  @Override public String getStartActionText() { return "Debug"; }

  @Override public String getContextActionId() { return "DebugClass"; }

  @Override public String getHelpId() { return null; }
}
