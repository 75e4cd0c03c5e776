package com.jetbrains.jinja2.template;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiManager;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.testFramework.LightVirtualFile;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The view providers the registered factories make: the template language over a data language.
 */
class TemplateViewProviderTest {
  private static String languages(String fileName) {
    VirtualFile file = new LightVirtualFile(fileName, "");
    FileViewProvider provider = PsiManager.getInstance(HostFixture.project()).findViewProvider(file);
    return provider.getBaseLanguage().getID() + " over " + ((TemplateLanguageFileViewProvider)provider).getTemplateDataLanguage().getID();
  }

  @Test
  void djangoTemplatesAreHtmlByDefault() {
    assertEquals("DjangoTemplate over HTML", languages("page.djhtml"));
  }

  @Test
  void jinja2DataLanguageComesFromTheInnerExtension() {
    assertEquals("Jinja2 over HTML", languages("page.jinja2"));
    assertEquals("Jinja2 over DjangoUrlPath", languages("routes.urlpath.jinja2"));
    // a template language is never the data language, nor is an unknown extension
    assertEquals("Jinja2 over HTML", languages("page.djhtml.jinja2"));
    assertEquals("Jinja2 over HTML", languages("page.unknown.jinja2"));
  }
}
