package com.jetbrains.django.lang.template.surround;

import com.intellij.lang.LanguageSurrounders;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.lang.surroundWith.SurroundDescriptor;
import com.intellij.lang.surroundWith.Surrounder;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.testFramework.LightVirtualFile;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.pythonpro.HostFixture;
import java.util.List;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Surround with in Django templates: the registered descriptor takes a selection of whole Django tags and the
 * {@code {% if %}} surrounder puts the tag pair around it, the caret inside the opening tag.
 */
class DjangoTemplateSurroundTest {
  @Test
  void selectedVariableIsSurroundedByIfPair() {
    String text = "<li>{{ item.name }}</li>";
    FileViewProvider provider = PsiManager.getInstance(HostFixture.project()).findViewProvider(new LightVirtualFile("t.djhtml", text));
    // the surround descriptors are offered in the order of the languages: the template's first, then its data language's
    assertEquals(List.of(DjangoTemplateLanguage.INSTANCE, HTMLLanguage.INSTANCE), List.copyOf(provider.getLanguages()));
    PsiFile file = provider.getPsi(DjangoTemplateLanguage.INSTANCE);
    SurroundDescriptor descriptor = LanguageSurrounders.INSTANCE.forLanguage(DjangoTemplateLanguage.INSTANCE);
    // Offsets 4 to 19 cover exactly "{{ item.name }}": "<li>" is 4 characters and the variable 15.
    PsiElement[] selected = descriptor.getElementsToSurround(file, 4, 19);
    // The first surrounder is the if pair. The start of the returned range is the caret, marked
    // "|" below.
    TextRange caret = descriptor.getSurrounders()[0].surroundElements(HostFixture.project(), null, selected);
    assertEquals("<li>{% if |%}{{ item.name }}{% endif %}</li>",
                 file.getText().substring(0, caret.getStartOffset()) + "|" + file.getText().substring(caret.getStartOffset()));
  }

  @Test
  void aSelectionInsideADjangoTagIsNotTaken() {
    // the template's descriptor is the one asked where the selection starts inside a Django tag
    PsiFile file = PsiManager.getInstance(HostFixture.project())
      .findViewProvider(new LightVirtualFile("t.djhtml", "{% cycle \"a\" \"b\" %}{% now \"Y\" %}")).getPsi(DjangoTemplateLanguage.INSTANCE);
    // Offset 3 lies inside "{% cycle" and 19 is the end of the first tag, so the selection starts
    // inside a Django tag and no elements are returned.
    assertEquals(0, LanguageSurrounders.INSTANCE.forLanguage(DjangoTemplateLanguage.INSTANCE).getElementsToSurround(file, 3, 19).length);
  }

  @Test
  void textInsideATagIsSurroundedByTheVariableBraces() {
    String text = "<p>Hello there</p>";
    PsiFile html = PsiManager.getInstance(HostFixture.project()).findViewProvider(new LightVirtualFile("t.djhtml", text))
      .getPsi(HTMLLanguage.INSTANCE);
    SurroundDescriptor descriptor = LanguageSurrounders.INSTANCE.forLanguage(HTMLLanguage.INSTANCE);
    Surrounder[] surrounders = descriptor.getSurrounders();
    // the last of the HTML descriptor's surrounders is {{ }}; the selection ends at the end of the text
    surrounders[surrounders.length - 1].surroundElements(HostFixture.project(), null, descriptor.getElementsToSurround(html, 3, 14));
    assertEquals("<p>{{ Hello there }}</p>", html.getText());
  }
}
