/*
 * Shared skeleton for Django live-template macros: a subclass supplies only calculateVariants, and
 * this base resolves the PSI file behind the editor's document, asks for variants at the
 * expression's start offset, and turns them into one text result or a lookup list. The two entry
 * points compute the variants separately on every call.
 */
package com.jetbrains.django.lang.template.macros;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Macro;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.codeInsight.template.TextResult;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.jetbrains.django.lang.template.DjangoTemplateContextType;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public abstract class DjangoMacroBase extends Macro {

  @Override
  @NotNull
  public String getDefaultValue() {
    // Returned whenever the template engine asks this macro for a default value.
    return "a";
  }

  @Override
  public Result calculateResult(Expression @NotNull [] params, ExpressionContext context) {
    Project project = context.getProject();
    PsiFile psiFile = PsiDocumentManager.getInstance(project).getPsiFile(context.getEditor().getDocument());
    Collection<LookupElement> variables = calculateVariants(psiFile, context.getStartOffset());
    // An empty variant list yields no result, so the template variable gets no computed value.
    if (variables.isEmpty())
      return null;
    // The first variant is used as the default result
    LookupElement value = variables.iterator().next();
    return new TextResult(value.getLookupString());
  }

  @Override
  public LookupElement[] calculateLookupItems(Expression @NotNull [] params, ExpressionContext context) {
    Project project = context.getProject();
    PsiFile psiFile = PsiDocumentManager.getInstance(project).getPsiFile(context.getEditor().getDocument());
    Collection<LookupElement> variables = calculateVariants(psiFile, context.getStartOffset());
    // Converts to an array; an empty collection gives an empty array, not null.
    return variables.toArray(LookupElement.EMPTY_ARRAY);
  }

  protected abstract Collection<LookupElement> calculateVariants(PsiFile psiFile, int startOffset);

  @Override
  public boolean isAcceptableInContext(TemplateContextType context) {
    // Limits every subclass to Django template contexts.
    return context instanceof DjangoTemplateContextType;
  }
}
