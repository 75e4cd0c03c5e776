/*
 * Builds the view provider for template files, pairing DjangoTemplateLanguage with a data language
 * chosen per file.
 */
package com.jetbrains.jinja2.template;

import com.intellij.lang.Language;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.FileViewProviderFactory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.templateLanguages.TemplateDataLanguageMappings;
import org.jetbrains.annotations.NotNull;

/**
 * Makes the view provider of Django template files: the project's template data language mapping for the file,
 * else HTML.
 */
public class DjangoTemplateFileViewProviderFactory implements FileViewProviderFactory {
  @Override
  public @NotNull FileViewProvider createFileViewProvider(@NotNull VirtualFile file, Language language,
                                                          @NotNull PsiManager manager, boolean physical) {
    // The project's template data language mapping for this file decides the second tree; with no
    // mapping set the file is read as HTML, so a template mapped to XML gets an XML tree beside
    // its template tree.
    Language dataLanguage = TemplateDataLanguageMappings.getInstance(manager.getProject()).getMapping(file);
    return new DjangoTemplateFileViewProvider(manager, file, physical, DjangoTemplateLanguage.INSTANCE,
                                              dataLanguage != null ? dataLanguage : HTMLLanguage.INSTANCE);
  }
}
