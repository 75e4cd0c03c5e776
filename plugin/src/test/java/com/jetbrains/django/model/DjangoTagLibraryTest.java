/*
 * Writes django/template modules that register tags and filters with and without explicit names,
 * then checks two consumers of those names against one template. The unresolved-tag inspection is
 * picked from the registered local inspections by its short name and run over the template.
 * Completion variants of the template's filter reference are then compared with the registered
 * filter names.
 */
package com.jetbrains.django.model;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.template.psi.DjangoFilterName;
import com.jetbrains.pythonpro.HostFixture;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Django's tags and filters take the names their register decorators give ({@code @register.tag('for')},
 * {@code name=...}), else their functions' names: the registered unresolved-tag inspection and the filter completion.
 */
class DjangoTagLibraryTest {
  @Test
  void tagsAndFiltersAreNamedByTheirDecorators(@TempDir Path folder) throws Exception {
    Files.createDirectories(folder.resolve("django/template"));
    Files.writeString(folder.resolve("django/template/defaulttags.py"), """
      @register.tag('for')
      def do_for(parser, token):
          pass

      @register.tag(name='if')
      def do_if(parser, token):
          pass

      @register.tag
      def now(parser, token):
          pass
      """);
    Files.writeString(folder.resolve("django/template/defaultfilters.py"), """
      @register.filter("escape")
      def escape_filter(value):
          pass

      @register.filter
      def upper(value):
          pass
      """);
    // The template uses for, if and now, one for each way a decorator can name a tag, and do_for,
    // which only the function's own name would match; the filter e matches neither registered
    // filter name.
    Files.writeString(folder.resolve("t.djhtml"), "{% for x in y %}{% if x %}{% now 'Y' %}{% do_for %}{% endif %}{% endfor %}{{ x|e }}");
    HostFixture.project();   // the descriptor loaded
    Project project = ProjectManager.getInstance().loadAndOpenProject(folder.toString());
    PsiFile template = PsiManager.getInstance(project).findFile(project.getBaseDir().findFileByRelativePath("t.djhtml"));

    List<String> problems = new ArrayList<>();
    // Every local-inspection registration is scanned, but only the one whose shortName attribute
    // is DjangoUnresolvedTagInspection is instantiated and run over the whole template.
    for (ExtensionComponentAdapter<LocalInspectionTool> adapter : ExtensionPointName.<LocalInspectionTool>create("com.intellij.localInspection").getRegistrations()) {
      if (!"DjangoUnresolvedTagInspection".equals(adapter.getAttribute("shortName"))) continue;
      ProblemsHolder holder = new ProblemsHolder(InspectionManager.getInstance(project), template, false);
      template.accept(adapter.getInstance().buildVisitor(holder, false));
      holder.getResults().forEach(problem -> problems.add(problem.getDescriptionTemplate()));
    }
    // Only do_for may be reported, so the three decorated tags and the closing endif and endfor
    // must all pass.
    assertEquals(List.of("Unresolved tag 'do_for'"), problems);

    List<String> filters = new ArrayList<>();
    // The first filter name in the template is the e after the pipe; the variants of all its
    // references are collected as strings.
    for (PsiReference reference : PsiTreeUtil.findChildOfType(template, DjangoFilterName.class).getReferences()) {
      for (Object variant : reference.getVariants()) filters.add(String.valueOf(variant));
    }
    filters.sort(null);   // the variants come in no set order
    assertEquals(List.of("escape", "upper"), filters);
  }
}
