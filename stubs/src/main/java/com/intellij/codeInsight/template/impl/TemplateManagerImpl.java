// Stand-in for the IDE host's TemplateManagerImpl: only what this plug-in calls. No live template runs here.
package com.intellij.codeInsight.template.impl;

import com.intellij.openapi.editor.Editor;

public class TemplateManagerImpl {
  public static TemplateState getTemplateState(Editor editor) {
    return null;
  }
}
