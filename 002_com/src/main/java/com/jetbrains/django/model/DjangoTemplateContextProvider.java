package com.jetbrains.django.model;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.django.model.viewManagemenet.ViewManagementFacade;
import com.jetbrains.python.psi.types.TypeEvalContext;
import com.jetbrains.python.templateLanguages.TemplateContextProvider;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The variables a Django template sees: the context the views that render it pass (each reference to the template
 * found by {@link DjangoTemplateManager}, read by the view managers). Null for an element that is no file.
 */
public class DjangoTemplateContextProvider implements TemplateContextProvider {
  @Override
  public Collection<LookupElement> getTemplateContext(PsiElement template) {
    // For an element that is not a file, the result is null rather than empty.
    if (!(template instanceof PsiFile file)) return null;
    // The set keeps one copy of a variable that several views pass, in the order it was first
    // found.
    Set<LookupElement> result = new LinkedHashSet<>();
    TypeEvalContext context = TypeEvalContext.codeAnalysis(file.getProject(), file);
    for (NavigatablePsiElement reference : DjangoTemplateManager.getTemplateReferences(file, null, context)) {
      result.addAll(ViewManagementFacade.getTemplateVariables(reference));
    }
    return result;
  }
}
