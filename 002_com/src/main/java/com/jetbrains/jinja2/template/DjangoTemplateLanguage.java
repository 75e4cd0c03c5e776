/*
 * Defines the single DjangoTemplate language instance: a Python template language displayed as
 * "Django", tied to DjangoTemplateFileType, and never chosen from file content. It also provides a
 * helper that picks the Django template root from a file's view provider.
 */
package com.jetbrains.jinja2.template;

import com.intellij.lang.Language;
import com.intellij.psi.PsiFile;
import com.jetbrains.python.templateLanguages.PythonTemplateLanguage;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateLanguage extends PythonTemplateLanguage {
  public static final DjangoTemplateLanguage INSTANCE = new DjangoTemplateLanguage();

  /**
   * Subclasses can act as dialects, which isKindOf in getDjangoTemplateFile also matches.
   */
  protected DjangoTemplateLanguage() {
    super("DjangoTemplate");
  }

  @NotNull
  @Override
  public String getTemplateLanguageName() {
    return "Django";
  }

  @Override
  public boolean isFileLeadsToLanguageSelection(@NotNull String text) {
    return false;
  }

  @Override
  public DjangoTemplateFileType getAssociatedFileType() {
    return DjangoTemplateFileType.INSTANCE;
  }

  public static PsiFile getDjangoTemplateFile(PsiFile file) {
    List<PsiFile> pyFiles = file.getViewProvider().getAllFiles();
    for (PsiFile pyFile: pyFiles) {
      Language language = pyFile.getLanguage();
      // Returns the first root whose language is this language or derives from it.
      if (language.isKindOf(DjangoTemplateLanguage.INSTANCE)) {
        return pyFile;
      }
    }

    // Falls back to the input file itself when no root uses the Django template language.
    return file;
  }
}
