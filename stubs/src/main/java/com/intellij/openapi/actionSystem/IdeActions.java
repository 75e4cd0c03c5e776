// Stand-in for the IDE host's IdeActions: only the action ids this plug-in names.
package com.intellij.openapi.actionSystem;

public interface IdeActions {
  String ACTION_FIND_USAGES = "FindUsages";
}
