// Stand-in for the IDE host's TemplateBuilderFactory: only what this plug-in calls. Its builders start no live
// template (no editor session here): the text stays as it was put in.
package com.intellij.codeInsight.template;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

public class TemplateBuilderFactory {
  private static final TemplateBuilderFactory INSTANCE = new TemplateBuilderFactory();

  public static TemplateBuilderFactory getInstance() {
    return INSTANCE;
  }

  public TemplateBuilder createTemplateBuilder(PsiElement element) {
    return new TemplateBuilder() {
      @Override
      public void replaceElement(PsiElement element, Expression expression) {
      }

      @Override
      public void run(Editor editor, boolean inline) {
      }
    };
  }
}
