/*
 * Checks that the registered Django line-marker provider marks a block in base.djhtml that
 * child.djhtml overrides, and that a definitions search from that block leads to the child's
 * block. Each marker is turned into its element text and tooltip, followed by one "file offset"
 * entry for each target the search returns, and the whole list is compared at once.
 */
package com.jetbrains.django.lang.template;

import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.searches.DefinitionsScopedSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Block inheritance: the registered line-marker provider marks a block that a template extending this one
 * overrides, and the registered definitions search finds the overriding block through the block index.
 */
class DjangoBlockInheritanceTest {
  @Test
  void overriddenBlockIsMarkedAndLeadsToTheChildTemplate() throws Exception {
    HostFixture.project();
    // The templates sit in a "templates" folder, and the project is opened on its parent.
    Path dir = Files.createDirectories(Files.createTempDirectory("blocks").resolve("templates"));
    // base.djhtml defines two blocks, title and content; only content is overridden, so exactly
    // one marker is expected.
    Files.writeString(dir.resolve("base.djhtml"), "{% block title %}{% endblock %}{% block content %}{% endblock %}");
    Files.writeString(dir.resolve("child.djhtml"), "{% extends \"base.djhtml\" %}{% block content %}child{% endblock %}");
    // other.djhtml also has a content block but does not extend base.djhtml, so it must not show
    // up among the targets.
    Files.writeString(dir.resolve("other.djhtml"), "{% block content %}other{% endblock %}");
    Project project = ProjectManager.getInstance().loadAndOpenProject(dir.getParent().toString());
    PsiFile base = PsiManager.getInstance(project).findFile(project.getBaseDir().findFileByRelativePath("templates/base.djhtml"));
    // forLanguage gives one provider for the Django template language, whichever the registry
    // returns first.
    LineMarkerProvider provider = new LanguageExtension<LineMarkerProvider>("com.intellij.codeInsight.lineMarkerProvider")
      .forLanguage(DjangoTemplateLanguage.INSTANCE);
    List<LineMarkerInfo<?>> markers = new ArrayList<>();
    // Every PSI element of base.djhtml is passed in, so the provider itself picks which elements
    // get a marker.
    provider.collectSlowLineMarkers(new ArrayList<>(PsiTreeUtil.findChildrenOfType(base, PsiElement.class)), markers);
    List<String> result = new ArrayList<>();
    for (LineMarkerInfo<?> marker : markers) {
      result.add(marker.getElement().getText() + ": " + marker.getLineMarkerTooltip());
      // The search starts from the parent of the marked element, which is the block, not its name.
      for (PsiElement target : DefinitionsScopedSearch.search(marker.getElement().getParent()).findAll()) {
        result.add(target.getContainingFile().getName() + " " + target.getTextOffset());
      }
    }
    // Offset 36 is where "content" starts in child.djhtml: the extends tag is 27 characters and
    // "{% block " adds 9.
    assertEquals(List.of("content: Block is overridden", "child.djhtml 36"), result);
  }
}
