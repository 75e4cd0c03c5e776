/*
 * Supplies line commenters for Mako, Django-template and Jinja2 files. canProcess accepts only
 * view providers whose base language is one of those three, and getLineCommenter returns the base
 * language's commenter, except that a file whose last name suffix maps to the JavaScript file type
 * gets the JavaScript commenter. The line-start and line-end languages passed in are not
 * consulted.
 */
package com.jetbrains.python.templateLanguages;

import com.intellij.lang.Commenter;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageCommenters;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.StdFileTypes;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.templateLanguages.MultipleLangCommentProvider;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.jinja2.Jinja2Language;
import com.jetbrains.mako.MakoLanguage;
import com.jetbrains.python.PythonStringUtil;

import org.jetbrains.annotations.Nullable;

public class PyTemplatesCommentProvider implements MultipleLangCommentProvider {
  @Nullable
  @Override
  public Commenter getLineCommenter(PsiFile file, Editor editor, Language lineStartLanguage, Language lineEndLanguage) {
    final Language language = file.getViewProvider().getBaseLanguage();
    final Commenter commenter = LanguageCommenters.INSTANCE.forLanguage(language);
    // The type is looked up from the last suffix of the file name; when that suffix is empty, the
    // original file's own type is kept.
    String extension = PythonStringUtil.getLastSuffix(file.getName(), ".");
    FileType fileType = file.getOriginalFile().getFileType();
    if (StringUtil.isNotEmpty(extension)) {
      fileType = FileTypeManager.getInstance().getFileTypeByExtension(extension);
    }
    if (StdFileTypes.JS == fileType) {
      // findLanguageByID gives null when no JavaScript language is registered, and then the base
      // language's commenter is returned.
      final Language jsLanguage = Language.findLanguageByID("JavaScript");
      if (jsLanguage != null) {
        return LanguageCommenters.INSTANCE.forLanguage(jsLanguage);
      }
    }

    return commenter;
  }

  @Override
  public boolean canProcess(PsiFile element, FileViewProvider viewProvider) {
    final Language language = viewProvider.getBaseLanguage();
    // Compares by identity against the three language singletons, so any other base language is
    // refused.
    return (language == MakoLanguage.INSTANCE || language == DjangoTemplateLanguage.INSTANCE || language == Jinja2Language.INSTANCE);
  }
}
