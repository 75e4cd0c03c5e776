// Stand-in for the IDE host's coverage executor: "Run with Coverage" (id "Coverage").
package com.intellij.execution.executors;

import com.intellij.execution.Executor;

public class CoverageExecutor extends Executor {
  public static final String EXECUTOR_ID = "Coverage";
  private static final CoverageExecutor INSTANCE = new CoverageExecutor();

  public static Executor getCoverageExecutorInstance() {
    return INSTANCE;
  }

  @Override public String getId() { return EXECUTOR_ID; }

  @Override public String getActionName() { return "Cover"; }

  @Override public String getStartActionText() { return "Run with Coverage"; }
}
