// Stand-in for the IDE host's ExpressionContext: only what this plug-in calls.
package com.intellij.codeInsight.template;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

public interface ExpressionContext {
  Project getProject();

  Editor getEditor();

  int getStartOffset();
}
