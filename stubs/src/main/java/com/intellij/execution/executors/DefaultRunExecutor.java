// Stand-in for the IDE host's DefaultRunExecutor: the plain "Run" executor.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.wm.ToolWindowId;

import javax.swing.Icon;

public class DefaultRunExecutor extends Executor {
  public static final String EXECUTOR_ID = ToolWindowId.RUN;
  private static final DefaultRunExecutor INSTANCE = new DefaultRunExecutor();

  public static Executor getRunExecutorInstance() {
    return INSTANCE;
  }

  @Override public String getToolWindowId() { return ToolWindowId.RUN; }

  @Override public Icon getToolWindowIcon() { return AllIcons.Actions.Execute; }

  @Override public Icon getIcon() { return AllIcons.Actions.Execute; }

  @Override public Icon getDisabledIcon() { return null; }

  @Override public String getDescription() { return "Run selected configuration"; }

  @Override public String getActionName() { return "Run"; }

  @Override public String getId() { return EXECUTOR_ID; }

  @Override public String getStartActionText() { return "Run"; }

  @Override public String getContextActionId() { return "RunClass"; }

  @Override public String getHelpId() { return null; }
}
