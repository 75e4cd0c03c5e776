// Stand-in for the IDE host's SingleRootFileViewProvider: one language, one PSI file made by its parser
// definition (a plain text or binary PSI file for a file of no language).
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.source.PlainPsiFile;
import com.intellij.testFramework.LightVirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class SingleRootFileViewProvider implements FileViewProvider {
  private final PsiManager myManager;
  private final VirtualFile myFile;
  private final Language myLanguage;
  private PsiFile myPsi;

  public SingleRootFileViewProvider(PsiManager manager, VirtualFile file, Language language) {
    myManager = manager;
    myFile = file;
    myLanguage = language;
  }

  /**
   * The flag is ignored here; in the host, false gives a file whose changes fire no PSI events.
   */
  public SingleRootFileViewProvider(PsiManager manager, VirtualFile file, boolean eventSystemEnabled) {
    this(manager, file, file.getFileType() instanceof com.intellij.openapi.fileTypes.LanguageFileType
                        ? ((com.intellij.openapi.fileTypes.LanguageFileType)file.getFileType()).getLanguage() : null);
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
      // The bytes are read as UTF-8 whatever the file's charset; the host decodes with the charset
      // it finds for the file.
      return new String(myFile.contentsToByteArray(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      return "";
    }
  }

  @Override public Language getBaseLanguage() { return myLanguage; }

  @Override public Set<Language> getLanguages() { return Collections.singleton(myLanguage); }

  @Override
  public PsiFile getPsi(Language target) {
    if (target != myLanguage) return null;
    if (myPsi == null) {
      ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(myLanguage);
      myPsi = definition != null ? definition.createFile(this)
            : myLanguage == PlainPsiFile.TEXT || myLanguage == Language.ANY ? new PlainPsiFile(this) : null;
    }
    return myPsi;
  }

  @Override
  public List<PsiFile> getAllFiles() {
    PsiFile psi = getPsi(myLanguage);
    return psi == null ? Collections.emptyList() : Collections.singletonList(psi);
  }
}
