/*
 * Gives the platform a MakoFileViewProvider for each Mako file, so one document carries both a
 * Mako tree and a template-data tree.
 */
package com.jetbrains.mako;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.FileViewProviderFactory;
import com.intellij.psi.PsiManager;

import org.jetbrains.annotations.NotNull;

public class MakoFileProviderFactory implements FileViewProviderFactory {

  @NotNull
  @Override
  public FileViewProvider createFileViewProvider(@NotNull VirtualFile virtualFile, Language language, @NotNull PsiManager psiManager, boolean eventSystemEnabled) {
    // The language argument is not used, because the provider picks its own languages;
    // eventSystemEnabled becomes the provider's physical flag.
    return new MakoFileViewProvider(psiManager, virtualFile, eventSystemEnabled);
  }
}
