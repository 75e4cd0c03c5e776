// Stand-in for the IDE host's CompletionContributor: providers registered with element patterns; those whose
// pattern accepts the position add their items (extension point completion.contributor, by language).
package com.intellij.codeInsight.completion;

import com.intellij.lang.LanguageExtension;
import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

public abstract class CompletionContributor {
  public static final LanguageExtension<CompletionContributor> EP = new LanguageExtension<>("com.intellij.completion.contributor");

  private final List<Object[]> myProviders = new ArrayList<>();

  public final void extend(CompletionType type, ElementPattern<? extends PsiElement> place, CompletionProvider<CompletionParameters> provider) {
    myProviders.add(new Object[]{type, place, provider});
  }

  @SuppressWarnings("unchecked")
  public void fillCompletionVariants(CompletionParameters parameters, CompletionResultSet result) {
    // Runs every provider whose type and pattern match; the IDE's version stops early once the
    // result set has been stopped.
    for (Object[] entry : myProviders) {
      ProcessingContext context = new ProcessingContext();
      if (entry[0] == parameters.getCompletionType() && ((ElementPattern<?>)entry[1]).accepts(parameters.getPosition(), context)) {
        ((CompletionProvider<CompletionParameters>)entry[2]).addCompletionVariants(parameters, context, result);
      }
    }
  }

  public AutoCompletionDecision handleAutoCompletionPossibility(AutoCompletionContext context) {
    return null;
  }
}
