// Stand-in for the IDE host's TemplateManagerImpl: only what this plug-in calls. The live template running in an
// editor, if any (started by a TemplateBuilder, ended by its TemplateState).
package com.intellij.codeInsight.template.impl;

import com.intellij.openapi.editor.Editor;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

public class TemplateManagerImpl {
  static final Map<Editor, TemplateState> ourStates = Collections.synchronizedMap(new IdentityHashMap<>());

  public static TemplateState getTemplateState(Editor editor) {
    return ourStates.get(editor);
  }
}
