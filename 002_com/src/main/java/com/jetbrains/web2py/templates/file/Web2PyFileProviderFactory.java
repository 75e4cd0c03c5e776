/*
 * Supplies the platform with a view provider for each web2py template file, so each such document
 * gets the two-tree PSI built by Web2PyFileViewProvider.
 */
package com.jetbrains.web2py.templates.file;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.FileViewProviderFactory;
import com.intellij.psi.PsiManager;

import org.jetbrains.annotations.NotNull;

public class Web2PyFileProviderFactory implements FileViewProviderFactory {

  @Override
  @NotNull
  public FileViewProvider createFileViewProvider(@NotNull final VirtualFile file,
                                                 final Language language,
                                                 @NotNull final PsiManager manager,
                                                 final boolean eventSystemEnabled) {
    // The language argument is not used because the provider picks its own languages, and the
    // event-system flag becomes the provider's physical flag.
    return new Web2PyFileViewProvider(manager, file, eventSystemEnabled);
  }
}
