/*
 * Creates a Jinja2FileViewProvider for each requested file and does not pass on the language
 * argument. The provider itself works out the template data language from the project mappings or,
 * failing that, from the file name.
 */
package com.jetbrains.jinja2;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.FileViewProviderFactory;
import com.intellij.psi.PsiManager;

import org.jetbrains.annotations.NotNull;

public class Jinja2FileViewProviderFactory implements FileViewProviderFactory {
  @Override
  public @NotNull FileViewProvider createFileViewProvider(final @NotNull VirtualFile virtualFile,
                                                          final Language language,
                                                          final @NotNull PsiManager psiManager,
                                                          final boolean physical) {
    return new Jinja2FileViewProvider(psiManager, virtualFile, physical);
  }
}
