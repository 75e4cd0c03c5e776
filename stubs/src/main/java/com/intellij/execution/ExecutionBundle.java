// Stand-in for the IDE host's ExecutionBundle: the run-configuration messages this plug-in asks it for.
package com.intellij.execution;

import java.text.MessageFormat;
import java.util.Map;

public final class ExecutionBundle {
  private static final Map<String, String> MESSAGES = Map.of(
    "edit.run.configuration.for.item.dialog.title", "Edit Configuration ''{0}''");

  private ExecutionBundle() {
  }

  public static String message(String key, Object... params) {
    return MessageFormat.format(MESSAGES.getOrDefault(key, key), params);
  }
}
