/*
 * Opens a Django project whose settings name site1.urls as the root URL conf and templates as a
 * template folder, with a urls.py that routes a path to TemplateView with template_name
 * calc/sum.html. Each HTML line-marker provider that is a ViewLineMarkerProvider is run over that
 * template, and exactly one marker naming the URL conf is expected.
 */
package com.jetbrains.django.model;

import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.django.annotator.ViewLineMarkerProvider;
import com.jetbrains.pythonpro.HostFixture;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A template routed by a URL conf's TemplateView is marked from that urls.py, whose urlpatterns is found through the
 * variable-name index.
 */
class DjangoUrlConfTemplateTest {
  @Test
  void templateOfATemplateViewRouteIsMarkedFromItsUrlConf(@TempDir Path folder) throws Exception {
    Project project = HostFixture.open(folder, null, new String[][]{
      {"manage.py", "import os\nos.environ.setdefault('DJANGO_SETTINGS_MODULE', 'site1.settings')\n"},
      {"site1/settings.py", "INSTALLED_APPS = []\nROOT_URLCONF = 'site1.urls'\nTEMPLATES = [{'DIRS': ['templates']}]\n"},
      {"site1/urls.py", "from django.views.generic import TemplateView\n\n"
                        + "urlpatterns = [path('sum/', TemplateView.as_view(template_name='calc/sum.html'))]\n"},
      {"templates/calc/sum.html", "<p>{{ total }}</p>\n"}});

    PsiFile template = PsiManager.getInstance(project).findFile(project.getBaseDir().findFileByRelativePath("templates/calc/sum.html"));
    List<RelatedItemLineMarkerInfo> markers = new ArrayList<>();
    // Providers come from the lineMarkerProvider extension for HTML and are narrowed by type;
    // collectNavigationMarkers appends into markers instead of returning them.
    for (Object provider : new LanguageExtension<>("com.intellij.codeInsight.lineMarkerProvider").allForLanguage(Language.findLanguageByID("HTML"))) {
      if (provider instanceof ViewLineMarkerProvider viewMarkers) viewMarkers.collectNavigationMarkers(List.of(template), markers, false);
    }
    // The tooltip gives the URL conf path relative to the project folder; a second marker from
    // another route or provider would break the equality.
    assertEquals(List.of("Referenced from site1/urls.py"), markers.stream().map(RelatedItemLineMarkerInfo::getLineMarkerTooltip).toList());
  }
}
