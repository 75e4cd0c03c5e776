// Stand-in for the graph library's AbstractGraphAction: the stand-in's graph has no toolbar actions.
package com.intellij.openapi.graph.builder.actions;

import com.intellij.openapi.actionSystem.DefaultActionGroup;

public abstract class AbstractGraphAction {
  public static DefaultActionGroup getCommonToolbarActions() {
    return new DefaultActionGroup();
  }
}
