// Stand-in for the IDE host's InjectedLanguageManager: only what this plug-in calls.
package com.intellij.lang.injection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;

public class InjectedLanguageManager {
  private static final InjectedLanguageManager INSTANCE = new InjectedLanguageManager();

  public static InjectedLanguageManager getInstance(Project project) {
    return INSTANCE;
  }

  /** No language is injected by the stand-in, so no element has a host. */
  public PsiLanguageInjectionHost getInjectionHost(PsiElement element) {
    return null;
  }
}
