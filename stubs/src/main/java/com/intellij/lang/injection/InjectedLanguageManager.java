// Stand-in for the IDE host's InjectedLanguageManager: only what this plug-in calls.
package com.intellij.lang.injection;

public class InjectedLanguageManager {
  private static final InjectedLanguageManager INSTANCE = new InjectedLanguageManager();

  public static InjectedLanguageManager getInstance(com.intellij.openapi.project.Project project) {
    return INSTANCE;
  }

  /** The host element of an injected fragment; the stand-in's fragments are their own hosts, so none. */
  public com.intellij.psi.PsiLanguageInjectionHost getInjectionHost(com.intellij.psi.PsiElement element) {
    return null;
  }

  public com.intellij.psi.PsiFile getTopLevelFile(com.intellij.psi.PsiElement element) {
    return element.getContainingFile();
  }
}
