/*
 * Runs the Django template local inspections through their registrations and compares the problems
 * they report. The first test builds the template PSI of a light file. For each registration whose
 * language is DjangoTemplate and whose short name lacks "Url", it makes a fresh ProblemsHolder,
 * starts that inspection's visitor on the file and records each problem as element text and
 * description. The second opens a project with manage.py, settings, a re_path URL conf and a
 * template, and runs only DjangoUrlArgumentsInspection on that template.
 */
package com.jetbrains.django.lang.template.inspection;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.testFramework.LightVirtualFile;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The template inspections registered for Django templates: a duplicated block name, an end block naming another
 * block, an extends tag after another tag, and (through the whole-file inspection base) an unknown tag; a {% url %}
 * argument against the pattern of a re_path() group.
 */
class DjangoTemplateInspectionsTest {
  @Test
  void blockNamesExtendsPositionAndUnknownTagsAreReported() {
    // One text triggers each check once: 'a' is declared twice, the second block ends with 'b',
    // extends follows a block, and frobnicate names no known tag.
    String text = "{% block a %}{% endblock %}{% extends 'base.html' %}{% block a %}{% endblock b %}{% frobnicate %}";
    PsiFile file = PsiManager.getInstance(HostFixture.project()).findViewProvider(new LightVirtualFile("t.djhtml", text))
      .getPsi(DjangoTemplateLanguage.INSTANCE);
    List<String> problems = new ArrayList<>();
    for (ExtensionComponentAdapter<LocalInspectionTool> adapter : ExtensionPointName.<LocalInspectionTool>create("com.intellij.localInspection").getRegistrations()) {
      // Inspections whose short name contains Url are skipped here; the URL argument check is
      // exercised separately, against a project that has a urls module.
      if (!"DjangoTemplate".equals(adapter.getAttribute("language")) || adapter.getAttribute("shortName").contains("Url")) continue;
      // A new holder for each inspection keeps its problems apart, and the false argument is the
      // on-the-fly flag, matched by the buildVisitor call.
      ProblemsHolder holder = new ProblemsHolder(InspectionManager.getInstance(HostFixture.project()), file, false);
      file.accept(adapter.getInstance().buildVisitor(holder, false));
      // Each entry puts the flagged element's text before the description, so the list shows that
      // the end block's 'b' is flagged, not the whole tag.
      for (ProblemDescriptor problem : holder.getResults()) problems.add(problem.getPsiElement().getText() + ": " + problem.getDescriptionTemplate());
    }
    // The order is registration order, then the holder's order within each inspection, so
    // reordering registrations changes this list.
    assertEquals(List.of("block a: Block name 'a' is duplicated", "b: End block name doesn't match.",
                         "extends 'base.html': Extends tag must be the first tag in a template", "frobnicate: Unresolved tag 'frobnicate'"),
                 problems);
  }

  @Test
  void urlArgumentsAreCheckedAgainstTheRegexGroupsOfRePath(@TempDir Path folder) throws Exception {
    // manage.py names site1.settings, the settings name site1.urls as the root URL conf, and its
    // single re_path has a named group y of four digits.
    Project project = HostFixture.open(folder, "/usr/bin/python3", new String[][]{
      {"manage.py", "import os\nos.environ.setdefault('DJANGO_SETTINGS_MODULE', 'site1.settings')\n"},
      {"site1/__init__.py", ""}, {"site1/settings.py", "ROOT_URLCONF = 'site1.urls'\n"},
      {"site1/urls.py", "from django.urls import re_path\n\nurlpatterns = [re_path(r'^year/(?P<y>[0-9]{4})/$', None, name='year')]\n"},
      {"t.djhtml", "{% url \"year\" \"20x4\" %}{% url \"year\" \"2024\" %}"}});
    PsiFile file = PsiManager.getInstance(project).findFile(project.getBaseDir().findFileByRelativePath("t.djhtml"));
    // Finds the one registration by short name and instantiates it; orElseThrow fails the test if
    // it is not registered.
    LocalInspectionTool tool = ExtensionPointName.<LocalInspectionTool>create("com.intellij.localInspection").getRegistrations().stream()
      .filter(a -> "DjangoUrlArgumentsInspection".equals(a.getAttribute("shortName"))).map(ExtensionComponentAdapter::getInstance).findFirst().orElseThrow();
    ProblemsHolder holder = new ProblemsHolder(InspectionManager.getInstance(project), file, false);
    file.accept(tool.buildVisitor(holder, false));
    // '20x4' fails [0-9]{4} and is reported, while '2024' matches, so exactly one problem is
    // expected.
    assertEquals(List.of("'20x4' doesn't match the URL pattern '[0-9]{4}'"),
                 holder.getResults().stream().map(ProblemDescriptor::getDescriptionTemplate).toList());
  }
}
