/*
 * Checks the Django gutter markers between views and templates in a plain project. Providers are
 * fetched through a LanguageExtension on the platform's line-marker extension point. The test
 * expects exactly one template-reference provider for Python and a view provider for HTML. It then
 * runs the Python provider over every element of a views.py file and expects no markers.
 */
package com.jetbrains.django.annotator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.pythonpro.HostFixture;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The registered gutter markers between views and templates stay off outside a Django module. */
class DjangoLineMarkersTest {
  /**
   * Building a LanguageExtension on this name reads the same line-marker registrations that the
   * editor uses.
   */
  private static final LanguageExtension<RelatedItemLineMarkerProvider> MARKERS =
    new LanguageExtension<>("com.intellij.codeInsight.lineMarkerProvider");

  @Test
  void noTemplateMarkersOutsideADjangoModule() {
    PsiFile file = HostFixture.parse("views.py", "def index(request):\n    return render(request, 'polls/index.html', {})\n");
    List<RelatedItemLineMarkerProvider> providers = MARKERS.allForLanguage(file.getLanguage()).stream()
      .filter(p -> p instanceof DjangoTemplateReferenceLineMarkerProvider).toList();
    // Exactly one template-reference provider must be registered for Python, so the single
    // provider below is the one run.
    assertEquals(1, providers.size());
    // The view provider is looked up under the HTML language ID, where it is registered.
    assertTrue(MARKERS.allForLanguage(Language.findLanguageByID("HTML")).stream().anyMatch(p -> p instanceof ViewLineMarkerProvider));
    List<RelatedItemLineMarkerInfo> markers = new ArrayList<>();
    // All PSI elements of the file are passed in one call, with false as the navigation flag.
    providers.get(0).collectNavigationMarkers(new ArrayList<>(PsiTreeUtil.findChildrenOfType(file, PsiElement.class)), markers, false);
    assertEquals(List.of(), markers);
  }
}
