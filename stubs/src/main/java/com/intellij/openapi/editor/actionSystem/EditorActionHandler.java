// Stand-in for the IDE host's EditorActionHandler: only what this plug-in calls.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;

public abstract class EditorActionHandler {
  /**
   * Does nothing here; the IDE runs the handler's doExecute.
   */
  public void execute(Editor editor, Caret caret, DataContext dataContext) {
  }
}
