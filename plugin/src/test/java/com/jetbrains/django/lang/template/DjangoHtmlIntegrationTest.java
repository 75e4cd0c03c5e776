package com.jetbrains.django.lang.template;

import com.intellij.lang.html.HTMLLanguage;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.PsiTreeChangeEventImpl;
import com.intellij.psi.impl.PsiTreeChangePreprocessor;
import com.intellij.psi.impl.PsiTreeChangePreprocessorBase;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.xml.XmlExtension;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * HTML integration of Django templates: the registered XML extension reads the HTML of Django templates only, and the
 * registered tree-change preprocessor counts a change of a Django element in the HTML as out of code blocks.
 */
class DjangoHtmlIntegrationTest {
  private static PsiFile open(String name, String text) {
    return PsiManager.getInstance(HostFixture.project()).findViewProvider(new LightVirtualFile(name, text)).getPsi(HTMLLanguage.INSTANCE);
  }

  @Test
  void xmlExtensionAndOutOfCodeBlockChangesOfDjangoTemplates() {
    PsiFile template = open("t.djhtml", "<p>{{ x }}</p>");
    PsiTreeChangePreprocessor preprocessor = ExtensionPointName.<PsiTreeChangePreprocessor>create("com.intellij.psi.treeChangePreprocessor")
      .getRegistrations().stream().map(a -> a.createInstance(HostFixture.project()))
      .filter(DjangoTemplateTreeChangePreprocessor.class::isInstance).findFirst().orElseThrow();
    PsiTreeChangeEventImpl event = new PsiTreeChangeEventImpl(PsiManager.getInstance(HostFixture.project()));
    event.setFile(template);
    event.setChild(template.getViewProvider().findElementAt(6, DjangoTemplateLanguage.INSTANCE));
    preprocessor.treeChanged(event);
    event.setChild(template.findElementAt(0));
    preprocessor.treeChanged(event);
    assertEquals(List.of("DjangoXmlExtension", "DefaultXmlExtension", 1L),
                 List.of(XmlExtension.getExtension(template).getClass().getSimpleName(),
                         XmlExtension.getExtension(open("t.html", "<p>x</p>")).getClass().getSimpleName(),
                         ((PsiTreeChangePreprocessorBase)preprocessor).getOutOfCodeBlockModificationCount()));
  }
}
