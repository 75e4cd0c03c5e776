// Stand-in for the IDE host's MultiplePsiFilesPerDocumentFileViewProvider: a file seen as one PSI file per language,
// each made on first request by the subclass.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class MultiplePsiFilesPerDocumentFileViewProvider implements FileViewProvider {
  private final PsiManager myManager;
  private final VirtualFile myFile;
  private final Map<Language, PsiFile> myRoots = new HashMap<>();

  protected MultiplePsiFilesPerDocumentFileViewProvider(PsiManager manager, VirtualFile file, boolean eventSystemEnabled) {
    // The event-system flag is ignored here, where the host keeps it.
    myManager = manager;
    myFile = file;
  }

  @Override public PsiManager getManager() { return myManager; }

  @Override public VirtualFile getVirtualFile() { return myFile; }

  /** The text of the file's document where it has unsaved changes, else the file's. */
  @Override
  public CharSequence getContents() {
    com.intellij.openapi.fileEditor.FileDocumentManager documents = com.intellij.openapi.fileEditor.FileDocumentManager.getInstance();
    com.intellij.openapi.editor.Document document = documents.getCachedDocument(myFile);
    if (document != null && documents.isDocumentUnsaved(document)) return document.getText();
    if (myFile instanceof LightVirtualFile) return ((LightVirtualFile)myFile).getContent();
    try {
      return new String(myFile.contentsToByteArray(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      return "";
    }
  }

  @Override public abstract Language getBaseLanguage();

  @Override public abstract Set<Language> getLanguages();

  protected abstract PsiFile createFile(Language lang);

  protected abstract MultiplePsiFilesPerDocumentFileViewProvider cloneInner(VirtualFile fileCopy);

  @Override
  public PsiFile getPsi(Language target) {
    if (!getLanguages().contains(target)) return null;
    return myRoots.computeIfAbsent(target, this::createFile);
  }

  @Override
  public List<PsiFile> getAllFiles() {
    List<PsiFile> result = new ArrayList<>();
    for (Language language : getLanguages()) {
      PsiFile file = getPsi(language);
      if (file != null) result.add(file);
    }
    return result;
  }

  /** The element at the offset in the first file, the base language's first, where it is not an outer element. */
  @Override
  public PsiElement findElementAt(int offset) {
    List<Language> languages = new ArrayList<>(List.of(getBaseLanguage()));
    for (Language language : getLanguages()) if (language != getBaseLanguage()) languages.add(language);
    PsiElement first = null;
    for (Language language : languages) {
      PsiElement element = findElementAt(offset, language);
      if (element == null) continue;
      if (!(element instanceof com.intellij.psi.templateLanguages.OuterLanguageElement)) return element;
      if (first == null) first = element;
    }
    return first;
  }
}
