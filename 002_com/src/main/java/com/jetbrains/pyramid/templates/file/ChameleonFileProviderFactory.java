/*
 * Hands the platform a ChameleonFileViewProvider for each file it asks about, so one template gets
 * more than one PSI tree.
 */
package com.jetbrains.pyramid.templates.file;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.FileViewProviderFactory;
import com.intellij.psi.PsiManager;

import org.jetbrains.annotations.NotNull;

public class ChameleonFileProviderFactory implements FileViewProviderFactory {
  @NotNull
  @Override
  public FileViewProvider createFileViewProvider(@NotNull VirtualFile virtualFile, Language language, @NotNull PsiManager psiManager, boolean eventSystemEnabled) {
    // The language argument is ignored, because the provider picks its own languages from the
    // file's type.
    return new ChameleonFileViewProvider(psiManager, virtualFile, eventSystemEnabled);
  }
}
