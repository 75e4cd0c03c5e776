// Stand-in for the IDE host's FileViewProvider: only what this plug-in calls or overrides.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import java.util.Set;

public interface FileViewProvider {
  PsiManager getManager();

  VirtualFile getVirtualFile();

  CharSequence getContents();

  Language getBaseLanguage();

  Set<Language> getLanguages();

  PsiFile getPsi(Language target);

  List<PsiFile> getAllFiles();

  /** The leaf at the offset in the tree of the first of the provider's languages of the given class. */
  default PsiElement findElementAt(int offset, Class<? extends Language> languageClass) {
    for (Language language : getLanguages()) {
      if (!languageClass.isInstance(language)) continue;
      PsiFile file = getPsi(language);
      return file == null ? null : file.findElementAt(offset);
    }
    return null;
  }
}
