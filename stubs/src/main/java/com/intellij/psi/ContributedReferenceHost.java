// Stand-in for the IDE host's ContributedReferenceHost: an element whose references come from contributors.
package com.intellij.psi;

import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;

public interface ContributedReferenceHost extends PsiElement {
  /** The references the registered reference contributors give this element. */
  @Override
  default PsiReference[] getReferences() {
    return ReferenceProvidersRegistry.getReferencesFromProviders(this);
  }
}
