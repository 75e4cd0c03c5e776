// Stand-in for the IDE host's PyTemplatesUtil: only what this plug-in calls.
package com.jetbrains.python.templateLanguages;

import com.intellij.lang.Language;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;

public final class PyTemplatesUtil {
  private PyTemplatesUtil() {
  }

  /** A warning when the chosen template language's package is missing; the stand-in checks nothing. */
  public static com.intellij.facet.ui.ValidationResult checkInstalled(com.intellij.openapi.projectRoots.Sdk sdk,
                                                                      TemplateLanguagePanel panel, String prefix) {
    return null;
  }

  /** The template data language of the element's file when its view provider is of the given class, else null. */
  public static Language getTemplateDataLanguage(PsiElement element, Class<? extends TemplateLanguageFileViewProvider> viewProviderClass) {
    FileViewProvider provider = element.getContainingFile() == null ? null : element.getContainingFile().getViewProvider();
    return viewProviderClass.isInstance(provider) ? ((TemplateLanguageFileViewProvider)provider).getTemplateDataLanguage() : null;
  }
}
