/*
 * Opens a Django project with a settings module, an app and plain modules, then runs four of the
 * host's Python inspections on chosen files and compares the reported problems. tools.py and
 * views.py hold the same source, so any difference between them comes only from views.py being a
 * Django view module. The same holds for models.py against plain.py. problems builds a fresh
 * holder for each of the four inspections and applies its visitor to the file and to every element
 * in it.
 */
package com.jetbrains.django.codeInsight;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The host's Python inspections ask the registered inspection extensions, so that a Django project's views keep
 * an unused request, its settings unused imports, its models' Meta no docstring and a model's _meta no protected access,
 * where a plain module reports them.
 */
class DjangoInspectionExtensionTest {
  @Test
  void djangoViewsSettingsAndModelsAreQuietWherePlainModulesAreReported(@TempDir Path folder) throws Exception {
    // The unused json import and the unused request parameter are the two problems this source can
    // raise.
    String module = "import json\n\n\ndef page(request, size):\n    \"\"\"Page.\"\"\"\n    return size\n";
    // The Meta class has no docstring, which plain.py reports and models.py must not.
    String models = "from django.db import models\n\n\nclass Book(models.Model):\n    \"\"\"Book.\"\"\"\n\n    class Meta:\n        pass\n";
    Project project = HostFixture.open(folder, "/usr/bin/python3", new String[][]{
      {"manage.py", "import os\nos.environ.setdefault('DJANGO_SETTINGS_MODULE', 'site1.settings')\n"},
      {"site1/settings.py", "import os\nINSTALLED_APPS = ['shop']\n"}, {"shop/__init__.py", ""},
      {"shop/views.py", module}, {"shop/tools.py", module}, {"shop/models.py", models}, {"shop/plain.py", models.replace("Model", "Field")},
      {"shop/meta.py", "from shop.models import Book\n\nBook._meta\nBook._secret\n"}});
    // Problems are grouped by inspection in the order the registrations are iterated, so the
    // unused-parameter report comes before the unused-import one.
    assertEquals(List.of("request: Parameter 'request' is not used", "json: Unused import statement"), problems(project, "shop/tools.py"));
    assertEquals(List.of("json: Unused import statement"), problems(project, "shop/views.py"));
    assertEquals(List.of(), problems(project, "site1/settings.py"));
    assertEquals(List.of(), problems(project, "shop/models.py"));
    assertEquals(List.of("Meta: Missing docstring"), problems(project, "shop/plain.py"));
    // _meta on a model is quiet, while _secret on the same model is still reported.
    assertEquals(List.of("Book._secret: Access to a protected member _secret"), problems(project, "shop/meta.py"));
  }

  /** The problems of the stand-in's unused-local, unresolved-references (unused imports), docstring and protected-member inspections. */
  private static List<String> problems(Project project, String path) {
    PsiFile file = PsiManager.getInstance(project).findFile(project.getBaseDir().findFileByRelativePath(path));
    List<String> result = new ArrayList<>();
    for (ExtensionComponentAdapter<LocalInspectionTool> adapter :
      ExtensionPointName.<LocalInspectionTool>create("com.intellij.localInspection").getRegistrations()) {
      // Filters on the shortName attribute before getInstance, so only these four inspections are
      // created.
      if (!List.of("PyUnusedLocal", "PyUnresolvedReferences", "PyMissingOrEmptyDocstring", "PyProtectedMember").contains(adapter.getAttribute("shortName"))) continue;
      // Each inspection gets its own holder, so its results are added to the list before the next
      // inspection runs.
      ProblemsHolder holder = new ProblemsHolder(InspectionManager.getInstance(project), file, false);
      PsiElementVisitor visitor = adapter.getInstance().buildVisitor(holder, false, new LocalInspectionToolSession(file));
      file.accept(visitor);
      // file.accept visits only the file node. Each descendant is then visited on its own, so
      // element-level visit methods run for every element.
      PsiTreeUtil.findChildrenOfType(file, com.intellij.psi.PsiElement.class).forEach(e -> e.accept(visitor));
      holder.getResults().forEach(p -> result.add(p.getPsiElement().getText() + ": " + p.getDescriptionTemplate()));
    }
    return result;
  }
}
