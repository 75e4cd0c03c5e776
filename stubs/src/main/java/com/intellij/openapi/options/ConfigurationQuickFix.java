// Stand-in for the IDE host's ConfigurationQuickFix: only what this plug-in calls.
package com.intellij.openapi.options;

import com.intellij.openapi.actionSystem.DataContext;

public interface ConfigurationQuickFix {
  void applyFix(DataContext dataContext);
}
