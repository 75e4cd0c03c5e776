// Stand-in for the IDE host's PsiReferenceRegistrar: reference providers with the element patterns they serve.
package com.intellij.psi;

import com.intellij.patterns.ElementPattern;

import java.util.ArrayList;
import java.util.List;

public class PsiReferenceRegistrar {
  final List<ElementPattern<? extends PsiElement>> myPatterns = new ArrayList<>();
  final List<PsiReferenceProvider> myProviders = new ArrayList<>();

  public <T extends PsiElement> void registerReferenceProvider(ElementPattern<T> pattern, PsiReferenceProvider provider) {
    myPatterns.add(pattern);
    myProviders.add(provider);
  }

  public <T extends PsiElement> void registerReferenceProvider(ElementPattern<T> pattern, PsiReferenceProvider provider,
                                                               double priority) {
    // The priority is ignored here, so providers keep registration order; the host orders them by
    // priority.
    registerReferenceProvider(pattern, provider);
  }
}
