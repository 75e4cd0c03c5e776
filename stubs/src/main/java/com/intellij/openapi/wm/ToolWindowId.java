// Stand-in for the IDE host's ToolWindowId: only the ids this plug-in names.
package com.intellij.openapi.wm;

public interface ToolWindowId {
  String RUN = "Run";
  String PROJECT_VIEW = "Project";
}
