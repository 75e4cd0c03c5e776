package com.jetbrains.django.lang.template.ref;

import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.facet.DjangoFacetType;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * References in Django templates from the registered contributor: the libraries of {@code {% load %}}, the view path
 * of {@code {% url %}} (its module and the view function) and its arguments, in a Django module.
 */
class DjangoTemplateReferencesTest {
  @Test
  void loadLibrariesViewPathAndUrlArgumentsHaveReferences() throws Exception {
    HostFixture.project();
    Project project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("refs").toString());
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "python3", null));
    DjangoFacetType.createDjangoFacet(ModuleManager.getInstance(project).getModules()[0], DjangoFacetType.getInstance().createDefaultConfiguration());
    Path base = Path.of(project.getBasePath());
    Files.writeString(base.resolve("manage.py"), "");
    Files.createDirectories(base.resolve("blog"));
    Files.writeString(base.resolve("blog/views.py"), "def index(request):\n    pass\n");
    Path template = Files.writeString(base.resolve("t.djhtml"), "{% load humanize %}{% url blog.views.index year=1 %}");
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(template));
    List<String> result = new ArrayList<>();
    for (PsiElement element : PsiTreeUtil.findChildrenOfType(file, PsiElement.class)) {
      for (PsiReference reference : element.getReferences()) {
        if (reference.getClass().getSimpleName().equals("DjangoTagReference")) continue;
        PsiElement target = reference.resolve();
        result.add(reference.getClass().getSimpleName() + " " + reference.getCanonicalText() + " -> " +
                   (target instanceof PsiNamedElement ? ((PsiNamedElement)target).getName() : target));
      }
    }
    // The library and the argument resolve into Python code that the stand-in does not resolve.
    assertEquals(List.of("DjangoLoadTagsReference humanize -> null", "DjangoUrlViewMethodReference blog.views.index -> index",
                         "DjangoUrlViewMethodReference blog.views -> null", "UrlArgumentReference year=1 -> null"), result);
  }
}
