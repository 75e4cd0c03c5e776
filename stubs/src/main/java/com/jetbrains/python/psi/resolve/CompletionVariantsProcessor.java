// Stand-in for the host Python plug-in's CompletionVariantsProcessor: a lookup item for each named declaration (that the filter
// accepts).
package com.jetbrains.python.psi.resolve;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;

import java.util.ArrayList;
import java.util.List;

public class CompletionVariantsProcessor implements PsiScopeProcessor {
  private final PsiElement myContext;
  private final com.intellij.openapi.util.Condition<PsiElement> myNodeFilter;
  private final List<LookupElement> myResult = new ArrayList<>();

  public CompletionVariantsProcessor(PsiElement context) {
    this(context, null, null);
  }

  /**
   * The plainNamesFilter argument is ignored in this stub, whereas the host's processor applies it
   * too.
   */
  public CompletionVariantsProcessor(PsiElement context, com.intellij.openapi.util.Condition<PsiElement> nodeFilter,
                                     com.intellij.openapi.util.Condition<PsiElement> plainNamesFilter) {
    myContext = context;
    myNodeFilter = nodeFilter;
  }

  @Override
  public boolean execute(PsiElement element, ResolveState state) {
    String name = element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : null;
    if (name != null && (myNodeFilter == null || myNodeFilter.value(element))) myResult.add(LookupElementBuilder.createWithSmartPointer(name, element));
    return true;
  }

  public List<LookupElement> getResultList() {
    return myResult;
  }
}
