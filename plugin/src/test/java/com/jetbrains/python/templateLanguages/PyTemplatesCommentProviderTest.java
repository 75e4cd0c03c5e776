/*
 * Checks the template comment provider, picked by type from the multi-language commenter extension
 * point. It must accept a template file and hand back that language's line commenter, and it must
 * refuse an unrelated file. Files are in-memory LightVirtualFiles turned into PSI through the host
 * project's PsiManager.
 */
package com.jetbrains.python.templateLanguages;

import com.intellij.lang.Commenter;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.templateLanguages.MultipleLangCommentProvider;
import com.intellij.testFramework.LightVirtualFile;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class PyTemplatesCommentProviderTest {
  private static PsiFile file(String name, String text) {
    return PsiManager.getInstance(HostFixture.project()).findFile(new LightVirtualFile(name, text));
  }

  @Test
  void templateFilesTakeTheCommenterOfTheirTemplateLanguage() {
    List<MultipleLangCommentProvider> providers =
      ExtensionPointName.<MultipleLangCommentProvider>create("com.intellij.multiLangCommenter").getExtensionList();
    MultipleLangCommentProvider provider = providers.stream().filter(p -> p instanceof PyTemplatesCommentProvider).findFirst().orElseThrow();
    // Django and Jinja2 templates get no PSI file until their parser definitions are registered: Mako stands for them.
    PsiFile template = file("t.mako", "<p>${x}</p>");
    // The .mako extension makes this a template file, so the provider accepts it.
    assertTrue(provider.canProcess(template, template.getViewProvider()));
    // The returned commenter is compared by class name and must be the Mako commenter.
    Commenter commenter = provider.getLineCommenter(template, null, null, null);
    assertEquals("com.jetbrains.mako.editor.MakoCommenter", commenter.getClass().getName());
    PsiFile page = file("t.pt", "<p>${x}</p>");
    // A .pt file with the same text is refused.
    assertFalse(provider.canProcess(page, page.getViewProvider()));
  }
}
