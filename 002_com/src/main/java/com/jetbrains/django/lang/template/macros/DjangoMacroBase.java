/*
 * Shared base for Django live-template macros, whose subclasses only name the macro and compute
 * variants for a file and offset. Both the single result and the lookup list get the edited file
 * from the editor's document, then call calculateVariants with the template's start offset. The
 * result takes the first variant, and the lookup list shows all of them.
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
  public String getPresentableName() {
    // The name is shown with trailing parentheses, for example djangoBlock().
    return getName() + "()";
  }

  @Override
  public @NotNull String getDefaultValue() {
    return "a";
  }

  @Override
  public Result calculateResult(@NotNull Expression[] params, ExpressionContext context) {
    final Project project = context.getProject();
    // The file may be null if the document has no PSI, and subclasses receive it as is.
    final PsiFile psiFile = PsiDocumentManager.getInstance(project).getPsiFile(context.getEditor().getDocument());
    final Collection<LookupElement> variables = calculateVariants(psiFile, context.getStartOffset());
    // When there is nothing to offer, returning null leaves the variable without a computed value.
    if (variables.isEmpty()) {
      return null;
    }
    // The first element in the collection's iteration order becomes the inserted text.
    final LookupElement value = variables.iterator().next();

    return new TextResult(value.getLookupString());
  }

  @Override
  public LookupElement[] calculateLookupItems(@NotNull Expression[] params, ExpressionContext context) {
    final Project project = context.getProject();
    final PsiFile psiFile = PsiDocumentManager.getInstance(project).getPsiFile(context.getEditor().getDocument());
    final Collection<LookupElement> variables = calculateVariants(psiFile, context.getStartOffset());
    return variables.toArray(LookupElement.EMPTY_ARRAY);
  }

  /**
   * This must not return null, because both callers use the result without a null check.
   */
  protected abstract Collection<LookupElement> calculateVariants(PsiFile psiFile, int startOffset);

  @Override
  public boolean isAcceptableInContext(TemplateContextType context) {
    // This limits the macro to Django template contexts.
    return context instanceof DjangoTemplateContextType;
  }
}
