// Stand-in for the IDE host's SettingsEditorFragmentType: only what this plug-in calls.
package com.intellij.execution.ui;

public enum SettingsEditorFragmentType {
  EDITOR, COMMAND_LINE
}
