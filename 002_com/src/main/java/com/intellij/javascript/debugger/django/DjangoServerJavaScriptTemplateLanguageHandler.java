/*
 * Tells JavaScript breakpoint support which file types count as templates: those whose language is
 * the registered HTML or XML language.
 */
package com.intellij.javascript.debugger.django;

import com.intellij.javascript.debugger.breakpoints.JavaScriptTemplateLanguageHandler;
import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;

import org.jetbrains.annotations.NotNull;

public class DjangoServerJavaScriptTemplateLanguageHandler extends JavaScriptTemplateLanguageHandler {
  @Override
  public boolean isTemplateFileType(@NotNull FileType fileType) {
    // A file type that carries no language is never treated as a template.
    if (!(fileType instanceof LanguageFileType)) {
      return false;
    }
    Language language = ((LanguageFileType)fileType).getLanguage();
    // Languages are compared by identity with those found by ID, so an unregistered ID yields null
    // and matches no language.
    return language == Language.findLanguageByID("HTML") || language == Language.findLanguageByID("XML");
  }
}
