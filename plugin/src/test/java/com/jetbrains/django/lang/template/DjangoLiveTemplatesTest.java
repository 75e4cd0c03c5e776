/*
 * Checks the live-template "Django" context and every registered live-template preprocessor on
 * Django template text. The context is asked at two offsets of one file; the preprocessors all run
 * over a separate document and its final text is compared. All three results go into a single
 * assertion.
 */
package com.jetbrains.django.lang.template;

import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.codeInsight.template.impl.TemplatePreprocessor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.testFramework.LightVirtualFile;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Live templates in Django templates: the registered "Django" context holds on a tag name and not inside an
 * expression, and the registered preprocessor takes out the tag delimiters typed around the abbreviation.
 */
class DjangoLiveTemplatesTest {
  @Test
  void contextHoldsOnTagNamesAndPreprocessorTakesOutTheTypedDelimiters() {
    // In "{% for %}{{ x }}" offset 3 is the start of the tag name for, and offset 12 is the x
    // inside the expression.
    PsiFile file = PsiManager.getInstance(HostFixture.project())
      .findViewProvider(new LightVirtualFile("t.djhtml", "{% for %}{{ x }}")).getPsi(DjangoTemplateLanguage.INSTANCE);
    TemplateContextType django = ExtensionPointName.<TemplateContextType>create("com.intellij.liveTemplateContext").getExtensionList()
      .stream().filter(c -> c.getContextId().equals("Django")).findFirst().orElseThrow();
    // In "<p>\n{%  %}\n" offset 7 lies between the two spaces of the empty tag the user typed.
    Document document = new DocumentImpl("<p>\n{%  %}\n");
    // Every registered preprocessor runs, not only the Django one, so the final text is the
    // combined result.
    for (TemplatePreprocessor preprocessor : ExtensionPointName.<TemplatePreprocessor>create("com.intellij.liveTemplatePreprocessor").getExtensionList()) {
      // The caret offset 7 and the expanded text "{% for x in y %}" are what the preprocessor
      // looks around to strip the typed "{%  %}".
      preprocessor.preprocessTemplate(new EditorImpl(document, 7), file, 7, "{% for x in y %}", "{% for $X$ in $Y$ %}");
    }
    // "<p>\n\n" shows the whole "{%  %}" taken out, leaving the two line breaks.
    assertEquals(List.of(true, false, "<p>\n\n"), List.of(django.isInContext(file, 3), django.isInContext(file, 12), document.getText()));
  }
}
