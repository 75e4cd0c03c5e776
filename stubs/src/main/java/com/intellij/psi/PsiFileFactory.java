// Stand-in for the IDE host's PsiFileFactory: a PSI file over text held in memory.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.testFramework.LightVirtualFile;

public class PsiFileFactory {
  private final Project myProject;

  public PsiFileFactory(Project project) {
    myProject = project;
  }

  public static PsiFileFactory getInstance(Project project) {
    return project.getService(PsiFileFactory.class);
  }

  public PsiFile createFileFromText(String name, Language language, CharSequence text) {
    return new SingleRootFileViewProvider(PsiManager.getInstance(myProject), new LightVirtualFile(name, text), language)
      .getPsi(language);
  }

  public PsiFile createFileFromText(String name, FileType fileType, CharSequence text) {
    return createFileFromText(name, ((LanguageFileType)fileType).getLanguage(), text);
  }

  public PsiFile createFileFromText(Language language, CharSequence text) {
    return createFileFromText("dummy." + language.getID(), language, text);
  }
}
