// Stand-in for the IDE host's PyTemplatesCoreUtil: only what this plug-in calls.
package com.jetbrains.python.templateLanguages;

import com.intellij.lang.Language;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;

public final class PyTemplatesCoreUtil {
  private PyTemplatesCoreUtil() {
  }

  /** The template data language of the element's file when its view provider is of the given class, else null. */
  public static Language getTemplateDataLanguage(PsiElement element, Class<? extends TemplateLanguageFileViewProvider> viewProviderClass) {
    FileViewProvider provider = element.getContainingFile() == null ? null : element.getContainingFile().getViewProvider();
    return viewProviderClass.isInstance(provider) ? ((TemplateLanguageFileViewProvider)provider).getTemplateDataLanguage() : null;
  }
}
