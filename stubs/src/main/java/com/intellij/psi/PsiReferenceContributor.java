// Stand-in for the IDE host's PsiReferenceContributor (extension point com.intellij.psi.referenceContributor).
package com.intellij.psi;

import com.intellij.openapi.extensions.ExtensionPointName;

public abstract class PsiReferenceContributor {
  public static final ExtensionPointName<PsiReferenceContributor> EP_NAME = ExtensionPointName.create("com.intellij.psi.referenceContributor");

  public abstract void registerReferenceProviders(PsiReferenceRegistrar registrar);
}
