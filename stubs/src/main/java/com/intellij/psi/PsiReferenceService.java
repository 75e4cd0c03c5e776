// Stand-in for the IDE host's PsiReferenceService: an element's contributed references, from the providers that the
// registered reference contributors register for patterns the element matches.
package com.intellij.psi;

import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

public class PsiReferenceService {
  private static final PsiReferenceService INSTANCE = new PsiReferenceService();

  public static PsiReferenceService getService() {
    return INSTANCE;
  }

  public PsiReference[] getContributedReferences(PsiElement element) {
    List<PsiReference> result = new ArrayList<>();
    // Each contributor registers its providers afresh on every call here; the host registers them
    // once and reuses them.
    for (PsiReferenceContributor contributor : PsiReferenceContributor.EP_NAME.getExtensionList()) {
      PsiReferenceRegistrar registrar = new PsiReferenceRegistrar();
      contributor.registerReferenceProviders(registrar);
      for (int i = 0; i < registrar.myProviders.size(); i++) {
        ProcessingContext context = new ProcessingContext();
        if (registrar.myPatterns.get(i).accepts(element, context)) {
          result.addAll(List.of(registrar.myProviders.get(i).getReferencesByElement(element, context)));
        }
      }
    }
    return result.toArray(PsiReference.EMPTY_ARRAY);
  }

  public static final class Hints {
    public static final Hints NO_HINTS = new Hints();
  }
}
