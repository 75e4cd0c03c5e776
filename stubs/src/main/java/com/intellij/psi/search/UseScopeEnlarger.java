// Stand-in for the IDE host's UseScopeEnlarger: only what this plug-in calls.
package com.intellij.psi.search;

public abstract class UseScopeEnlarger {
  public static final com.intellij.openapi.extensions.ExtensionPointName<UseScopeEnlarger> EP_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.useScopeEnlarger");

  public abstract SearchScope getAdditionalUseScope(com.intellij.psi.PsiElement element);
}
