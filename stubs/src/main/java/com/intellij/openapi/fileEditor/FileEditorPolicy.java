// Stand-in for the IDE host's FileEditorPolicy.
package com.intellij.openapi.fileEditor;

public enum FileEditorPolicy {
  NONE, HIDE_DEFAULT_EDITOR, PLACE_BEFORE_DEFAULT_EDITOR, PLACE_AFTER_DEFAULT_EDITOR, HIDE_OTHER_EDITORS
}
