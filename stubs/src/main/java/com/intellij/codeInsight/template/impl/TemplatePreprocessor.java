// Stand-in for the IDE host's TemplatePreprocessor: only what this plug-in overrides.
package com.intellij.codeInsight.template.impl;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

public interface TemplatePreprocessor {
  void preprocessTemplate(Editor editor, PsiFile file, int caretOffset, String textToInsert, String templateText);
}
