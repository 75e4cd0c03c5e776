// Stand-in for the IDE host's PsiManager: finds the PSI file of a virtual file through its file type's language; a
// file of no language gets a plain text or binary PSI file.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.source.PlainPsiFile;

import java.util.HashMap;
import java.util.Map;

public class PsiManager {
  private final Project myProject;
  private final Map<VirtualFile, FileViewProvider> myProviders = new HashMap<>();

  public PsiManager(Project project) {
    myProject = project;
  }

  public static PsiManager getInstance(Project project) {
    return project.getService(PsiManager.class);
  }

  /** Whether the element's file lies under the project folder. */
  public boolean isInProject(PsiElement element) {
    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    return virtualFile != null && virtualFile.getPath().startsWith(myProject.getBasePath());
  }

  public Project getProject() {
    return myProject;
  }

  public com.intellij.psi.util.PsiModificationTracker getModificationTracker() {
    // Every count this tracker gives is 0, edits included; the host's count grows with each PSI
    // change, so caches kept against it never see a change here.
    return () -> 0;
  }

  public FileViewProvider findViewProvider(VirtualFile file) {
    return myProviders.computeIfAbsent(file, f -> {
      if (f.isDirectory()) return null;
      FileType type = f.getFileType();
      if (!(type instanceof LanguageFileType)) return new SingleRootFileViewProvider(this, f, PlainPsiFile.languageOf(f));
      Language language = ((LanguageFileType)type).getLanguage();
      for (LanguageSubstitutor substitutor : LanguageSubstitutors.getInstance().forKey(language)) {
        Language substitute = substitutor.getLanguage(f, myProject);
        if (substitute != null) {
          language = substitute;
          break;
        }
      }
      FileViewProviderFactory factory = LanguageFileViewProviders.INSTANCE.forLanguage(language);
      if (factory != null) return factory.createFileViewProvider(f, language, this, true);
      return new SingleRootFileViewProvider(this, f, language);
    });
  }

  public PsiFile findFile(VirtualFile file) {
    FileViewProvider provider = findViewProvider(file);
    return provider == null ? null : provider.getPsi(provider.getBaseLanguage());
  }

  public PsiDirectory findDirectory(VirtualFile file) {
    return file != null && file.isDirectory() ? new PsiDirectory(this, file) : null;
  }
}
