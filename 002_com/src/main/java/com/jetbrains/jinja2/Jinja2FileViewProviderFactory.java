/*
 * Builds the view provider for each Jinja2 file by reusing the Django template view provider,
 * parameterised with the Jinja2 language instead of Django's.
 */
package com.jetbrains.jinja2;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.FileViewProviderFactory;
import com.intellij.psi.PsiManager;
import com.jetbrains.django.lang.template.DjangoTemplateFileViewProvider;

import org.jetbrains.annotations.NotNull;

public class Jinja2FileViewProviderFactory implements FileViewProviderFactory {
  @NotNull
  @Override
  public FileViewProvider createFileViewProvider(@NotNull final VirtualFile virtualFile,
                                                 Language language,
                                                 @NotNull final PsiManager psiManager,
                                                 boolean eventSystemEnabled) {
    // The language argument is ignored, so the provider is always created for Jinja2, while the
    // event flag is passed through unchanged.
    return new DjangoTemplateFileViewProvider(psiManager, virtualFile, eventSystemEnabled, Jinja2Language.INSTANCE);
  }
}
