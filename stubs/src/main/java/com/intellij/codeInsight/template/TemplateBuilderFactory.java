// Stand-in for the IDE host's TemplateBuilderFactory: only what this plug-in calls. Its builders start a live
// template in the editor (a TemplateState) with one variable per expression given: each variable takes the text of the
// first element replaced by it, which every element replaced by it then shows.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.TemplateState;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class TemplateBuilderFactory {
  private static final TemplateBuilderFactory INSTANCE = new TemplateBuilderFactory();

  public static TemplateBuilderFactory getInstance() {
    return INSTANCE;
  }

  public TemplateBuilder createTemplateBuilder(PsiElement element) {
    Map<Expression, String> values = new IdentityHashMap<>();
    List<Object[]> segments = new ArrayList<>();   // {element, expression}
    return new TemplateBuilder() {
      @Override
      public void replaceElement(PsiElement element, Expression expression) {
        // The expressions are never evaluated here; the host fills each variable from its
        // expression.
        values.putIfAbsent(expression, element.getText());
        segments.add(new Object[]{element, expression});
      }

      @Override
      public void run(Editor editor, boolean inline) {
        PsiDocumentManager documents = PsiDocumentManager.getInstance(element.getProject());
        List<Object[]> changes = new ArrayList<>();   // {range now, value}, the last first
        for (Object[] segment : segments) {
          PsiElement replaced = (PsiElement)segment[0];
          String value = values.get((Expression)segment[1]);
          if (!value.equals(replaced.getText())) changes.add(new Object[]{documents.currentRange(replaced), value});
        }
        changes.sort(Comparator.comparingInt(change -> -((TextRange)change[0]).getStartOffset()));
        for (Object[] change : changes) {
          documents.getDocument(element.getContainingFile())
            .replaceString(((TextRange)change[0]).getStartOffset(), ((TextRange)change[0]).getEndOffset(), (String)change[1]);
        }
        new TemplateState(editor, values.size());
      }
    };
  }
}
