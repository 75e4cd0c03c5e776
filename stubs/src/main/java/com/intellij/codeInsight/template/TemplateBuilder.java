// Stand-in for the IDE host's TemplateBuilder: only what this plug-in calls.
package com.intellij.codeInsight.template;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

public interface TemplateBuilder {
  void replaceElement(PsiElement element, Expression expression);

  void run(Editor editor, boolean inline);
}
