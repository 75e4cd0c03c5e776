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

  default PsiElement findElementAt(int offset, Language language) {
    PsiFile file = getPsi(language);
    return file == null ? null : file.findElementAt(offset);
  }

  default PsiElement findElementAt(int offset) {
    return findElementAt(offset, getBaseLanguage());
  }

  default PsiElement findElementAt(int offset, Class<? extends Language> language) {
    for (Language candidate : getLanguages()) {
      if (language.isInstance(candidate)) return findElementAt(offset, candidate);
    }
    return null;
  }

  /** The reference of the innermost element at the offset that has one. */
  default PsiReference findReferenceAt(int offset, Language language) {
    for (PsiElement element = findElementAt(offset, language); element != null && !(element instanceof PsiFile);
         element = element.getParent()) {
      PsiReference reference = element.getReference();
      if (reference != null) return reference;
    }
    return null;
  }

  /** The document of the file; the stand-in keeps none. */
  default com.intellij.openapi.editor.Document getDocument() {
    return null;
  }
}
