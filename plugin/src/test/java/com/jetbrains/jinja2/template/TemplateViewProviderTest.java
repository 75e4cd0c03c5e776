/*
 * Opens empty in-memory files by name and reports the view provider's base language over its
 * template data language. This checks how the registered factories pair a template language with a
 * data language chosen from the file name. A final test reads the Python template languages
 * through their file types: their display names, and whether a file's text alone is enough to
 * select them.
 */
package com.jetbrains.jinja2.template;

import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiManager;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.testFramework.LightVirtualFile;
import com.jetbrains.pythonpro.HostFixture;
import com.jetbrains.python.templateLanguages.PythonTemplateLanguage;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The template languages as a Python project chooses them, and the view providers the registered factories make:
 * the template language over a data language.
 */
class TemplateViewProviderTest {
  /**
   * The file is empty, so only its name decides the result. The cast assumes a template-language
   * view provider comes back for these names.
   */
  private static String languages(String fileName) {
    VirtualFile file = new LightVirtualFile(fileName, "");
    FileViewProvider provider = PsiManager.getInstance(HostFixture.project()).findViewProvider(file);
    return provider.getBaseLanguage().getID() + " over " + ((TemplateLanguageFileViewProvider)provider).getTemplateDataLanguage().getID();
  }

  @Test
  void djangoTemplatesAreHtmlByDefault() {
    // A .djhtml file gets HTML as its data language.
    assertEquals("DjangoTemplate over HTML", languages("page.djhtml"));
  }

  @Test
  void jinja2DataLanguageComesFromTheInnerExtension() {
    assertEquals("Jinja2 over HTML", languages("page.jinja2"));
    // The extension in front of .jinja2 picks the data language, so urlpath gives DjangoUrlPath.
    assertEquals("Jinja2 over DjangoUrlPath", languages("routes.urlpath.jinja2"));
    // a template language is never the data language, nor is an unknown extension
    assertEquals("Jinja2 over HTML", languages("page.djhtml.jinja2"));
    assertEquals("Jinja2 over HTML", languages("page.unknown.jinja2"));
  }

  @Test
  void onlyJinja2IsChosenFromAFilesText() {
    HostFixture.project();
    // Each language is taken from the file type registered for a sample name and cast to
    // PythonTemplateLanguage.
    PythonTemplateLanguage jinja2 = (PythonTemplateLanguage)((LanguageFileType)FileTypeManager.getInstance().getFileTypeByFileName("a.jinja2")).getLanguage();
    PythonTemplateLanguage django = (PythonTemplateLanguage)((LanguageFileType)FileTypeManager.getInstance().getFileTypeByFileName("a.djhtml")).getLanguage();
    // Text with {{ }} or {% %} selects Jinja2, while single braces do not. Django is not selected
    // even by "{{ a }}".
    assertEquals(List.of("Jinja2", true, true, false, "Django", false),
                 List.of(jinja2.getTemplateLanguageName(), jinja2.isFileLeadsToLanguageSelection("<p>{{ a }}</p>"),
                         jinja2.isFileLeadsToLanguageSelection("{% if a %}"), jinja2.isFileLeadsToLanguageSelection("<p>{ a }</p>"),
                         django.getTemplateLanguageName(), django.isFileLeadsToLanguageSelection("{{ a }}")));
  }
}
