/*
 * Creates a Django project on disk in a temporary directory, holding a German .po file and a
 * template, and opens it. It then gives the project a Python SDK and a Django facet rooted at that
 * directory. Finally it runs the registered locale line-marker provider over every element of the
 * template and renders each marker as its element's text offset, its tooltip and the msgid texts
 * it references. The steps depend on order: the files exist before the project is loaded, and the
 * facet points at the root before markers are collected.
 */
package com.jetbrains.localization;

import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.facet.DjangoFacetConfiguration;
import com.jetbrains.django.facet.DjangoFacetType;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The registered line-marker provider marks {@code trans} literals and {@code blocktrans} tags of a template in a
 * Django module; each mark's targets are the msgids of the Django root's {@code locale/<lang>/LC_MESSAGES/django.po}
 * that equal its text ({@code {{ var }}} as {@code %(var)s}), and a text without one says so.
 */
class LocaleLineMarkerProviderTest {
  @Test
  void translationTagsLeadToTheirMsgids() throws Exception {
    HostFixture.project();
    // Each run gets a fresh temporary directory, and nothing here removes it.
    Path root = Files.createTempDirectory("django-locale");
    Files.createDirectories(root.resolve("locale/de/LC_MESSAGES"));
    // The .po holds the header entry with an empty msgid, "Welcome", and an entry whose msgid is
    // empty on its first line and continues as "Hello %(name)s" on the next.
    Files.writeString(root.resolve("locale/de/LC_MESSAGES/django.po"),
                      "msgid \"\"\nmsgstr \"\"\n\n#: t.djhtml\nmsgid \"Welcome\"\nmsgstr \"Willkommen\"\n\nmsgid \"\"\n\"Hello %(name)s\"\nmsgstr \"Hallo %(name)s\"\n");
    // The template has three uses: a trans literal with an entry, a blocktrans containing a
    // variable, and a trans literal with no entry.
    Files.writeString(root.resolve("t.djhtml"),
                      "{% trans \"Welcome\" %}\n{% blocktrans %}Hello {{ name }}{% endblocktrans %}\n{% trans \"Bye\" %}\n");
    // Loading the directory as a project picks up the files written above.
    Project project = ProjectManager.getInstance().loadAndOpenProject(root.toString());
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "python3", null));
    DjangoFacetConfiguration configuration = DjangoFacetType.createDefaultConfiguration(project);
    configuration.setProjectRootPath(root.toString());
    // The facet goes on the first module, so the loaded project must have at least one module.
    DjangoFacetType.createDjangoFacet(ModuleManager.getInstance(project).getModules()[0], configuration);
    PsiFile template = PsiManager.getInstance(project).findFile(project.getBaseDir().findChild("t.djhtml"));

    // Picks the locale provider from all line-marker providers for the Django template language;
    // orElseThrow fails the test if it is missing.
    LineMarkerProvider provider = new LanguageExtension<LineMarkerProvider>("com.intellij.codeInsight.lineMarkerProvider")
      .allForLanguage(DjangoTemplateLanguage.INSTANCE).stream().filter(p -> p instanceof LocaleLineMarkerProvider).findFirst().orElseThrow();
    List<LineMarkerInfo<?>> markers = new ArrayList<>();
    // Slow markers are collected over every PSI element of the template, passed as a mutable list.
    provider.collectSlowLineMarkers(new ArrayList<>(PsiTreeUtil.findChildrenOfType(template, PsiElement.class)), markers);
    List<String> result = new ArrayList<>();
    for (LineMarkerInfo<?> marker : markers) {
      result.add(marker.getElement().getTextOffset() + " " + marker.getLineMarkerTooltip() + " "
                 + LocaleLineMarkerUtils.getReferences(marker.getElement()));
    }
    // Offset 9 is the "Welcome" literal after the 9-character "{% trans ". The 21-character first
    // line plus its newline ends at 22, so 25 is the blocktrans tag name. Its text "Hello {{ name
    // }}" matches the msgid "Hello %(name)s". The second line is 52 characters with its newline,
    // which puts "Bye" at 74 + 9 = 83; with no msgid to match, it gets the not-found tooltip and
    // no references.
    assertEquals(List.of("9 Referenced from .../locale/de/LC_MESSAGES/django.po [Welcome]",
                         "25 Referenced from .../locale/de/LC_MESSAGES/django.po [Hello %(name)s]",
                         "83 Can't find related locale message. []"), result);
  }
}
