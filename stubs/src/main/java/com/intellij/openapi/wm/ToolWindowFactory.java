// Stand-in for the IDE host's ToolWindowFactory: fills a registered tool window (com.intellij.toolWindow).
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

public interface ToolWindowFactory {
  default void init(ToolWindow toolWindow) {
  }

  void createToolWindowContent(Project project, ToolWindow toolWindow);
}
