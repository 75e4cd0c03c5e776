/*
 * Checks the references the Django template contributor attaches, on projects opened from fresh
 * temporary folders. The first test lists every reference in a template except tag references,
 * with its canonical text and its target. djangoFile opens such a project with a Django facet
 * pointing at site/settings.py. It writes settings naming site.urls as the root URL conf, writes
 * the given urls module and file, and returns that file's PSI. The later tests feed it URL
 * patterns, static tags or HTML attributes and inspect the references on string literals or
 * attribute values.
 */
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
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.psi.xml.XmlAttributeValue;
import com.jetbrains.django.facet.DjangoFacetConfiguration;
import com.jetbrains.django.facet.DjangoFacetType;
import com.jetbrains.django.lang.template.psi.impl.DjangoStringLiteralImpl;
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
 * of {@code {% url %}} (its module and the view function) and its arguments, template variables (the loop variable
 * resolves to its declaration) and their members, in a Django module; the quoted view name of {@code {% url %}}
 * through the URL index; static paths after a URL prefix in HTML attribute values and of {@code {% static %}} (files of
 * no language).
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
    // The template holds one of each reference kind: a load library, a dotted view path with a
    // keyword argument, a for loop variable and a member access on it.
    Path template = Files.writeString(base.resolve("t.djhtml"), "{% load humanize %}{% url blog.views.index year=1 %}{% for item in items %}{{ item.name }}{% endfor %}");
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(template));
    List<String> result = new ArrayList<>();
    // findChildrenOfType visits all descendants in document order, so the references are listed in
    // the order their elements appear.
    for (PsiElement element : PsiTreeUtil.findChildrenOfType(file, PsiElement.class)) {
      for (PsiReference reference : element.getReferences()) {
        // Tag references are skipped, so the list holds only the library, view, argument, variable
        // and member references.
        if (reference.getClass().getSimpleName().equals("DjangoTagReference")) continue;
        PsiElement target = reference.resolve();
        // A named target shows its name and anything else is concatenated as is, so an unresolved
        // reference prints 'null'.
        result.add(reference.getClass().getSimpleName() + " " + reference.getCanonicalText() + " -> " +
                   (target instanceof PsiNamedElement ? ((PsiNamedElement)target).getName() : target));
      }
    }
    // The library and the argument resolve into Python code that the stand-in does not resolve.
    assertEquals(List.of("DjangoLoadTagsReference humanize -> null", "DjangoUrlViewMethodReference blog.views.index -> index",
                         "DjangoUrlViewMethodReference blog.views -> null", "UrlArgumentReference year=1 -> null",
                         "VariableReference items -> null", "VariableReference item -> item", "DjangoQualifiedMemberReference name -> null"),
                 result);
  }

  /** A Django project (settings naming the root URL conf) with the file written; the file's PSI. */
  private static PsiFile djangoFile(String urls, String path, String text) throws Exception {
    HostFixture.project();
    Project project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("refs").toString());
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "python3", null));
    Path base = Path.of(project.getBasePath());
    // The root, the manage.py path and the settings path, relative to the root, are set on the
    // configuration before the facet is created with it.
    DjangoFacetConfiguration configuration = DjangoFacetType.createDefaultConfiguration(project);
    configuration.setProjectRootPath(base.toString());
    configuration.setManageFilePath(base.resolve("manage.py").toString());
    configuration.setSettingsFilePath("site/settings.py");
    DjangoFacetType.createDjangoFacet(ModuleManager.getInstance(project).getModules()[0], configuration);
    Files.writeString(base.resolve("manage.py"), "");
    Files.createDirectories(base.resolve("site"));
    // ROOT_URLCONF names site.urls, the module written next; the static test later overwrites this
    // file with STATICFILES_DIRS.
    Files.writeString(base.resolve("site/settings.py"), "ROOT_URLCONF = \"site.urls\"\n");
    Files.writeString(base.resolve("site/urls.py"), urls);
    Path file = Files.writeString(base.resolve(path), text);
    return PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(file));
  }

  @Test
  void quotedUrlNameResolvesThroughTheNamespacedInclude() throws Exception {
    // The inner pattern list is included as a tuple with the namespace 'polls', so 'polls:detail'
    // names the inner path called 'detail'.
    PsiFile file = djangoFile("urlpatterns = [path(\"polls/\", include(([path(\"<int:id>/\", detail, name=\"detail\")], \"polls\")))]\n",
                              "t.djhtml", "{% url 'polls:detail' q.id %}");
    // The only string literal is 'polls:detail', and its first reference is the one resolving the
    // URL name.
    PsiReference reference = PsiTreeUtil.findChildOfType(file, DjangoStringLiteralImpl.class).getReferences()[0];
    // The target is the name= string in urls.py, and its text keeps the double quotes.
    assertEquals("\"detail\"", reference.resolve().getText());
    assertEquals(List.of("polls:detail"), List.of(reference.getVariants()));
  }

  @Test
  void staticTagPathResolvesToTextAndBinaryFilesOfTheStaticFolders() throws Exception {
    // The first path has no leading slash and the second has one; both are expected to resolve
    // under the static folder.
    PsiFile file = djangoFile("", "t.djhtml", "{% static 'js/app.js' %}{% static '/img/logo.png' %}");
    Path base = Path.of(file.getProject().getBasePath());
    // The rewrite after djangoFile replaces ROOT_URLCONF with STATICFILES_DIRS, naming the assets
    // folder created under the project root below.
    Files.writeString(base.resolve("site/settings.py"), "STATICFILES_DIRS = ['assets']\n");
    Files.createDirectories(base.resolve("assets/js"));
    Files.createDirectories(base.resolve("assets/img"));
    Files.writeString(base.resolve("assets/js/app.js"), "go();\n");
    // The file is written as raw bytes rather than a string, so it is not a text file.
    Files.write(base.resolve("assets/img/logo.png"), new byte[]{(byte)0x89, 'P', 'N', 'G', 0, 0});
    List<String> targets = new ArrayList<>();
    for (DjangoStringLiteralImpl path : PsiTreeUtil.findChildrenOfType(file, DjangoStringLiteralImpl.class)) {
      // Index 1 takes each literal's second reference, the one expected to resolve to the file,
      // and a literal with fewer than two references makes this throw.
      PsiFile target = (PsiFile)path.getReferences()[1].resolve();
      targets.add(target.getName() + ": " + target.getText());
    }
    // a binary file has no text
    assertEquals(List.of("app.js: go();\n", "logo.png: "), targets);
  }

  @Test
  void staticPrefixInAnAttributeValueGivesPathReferences() throws Exception {
    // The first value has the static prefix tag before its path; the second starts with now, which
    // is not that tag.
    PsiFile file = djangoFile("", "t.djhtml", "<img src=\"{% get_static_prefix %}css/a.css?v=1\"><img src=\"{% now 'Y' %}b.css\">");
    List<String> paths = new ArrayList<>();
    // The attribute values are taken from the HTML tree of the same view provider, since the src
    // values live in the HTML PSI, not the template PSI.
    for (XmlAttributeValue value : PsiTreeUtil.findChildrenOfType(file.getViewProvider().getPsi(HTMLLanguage.INSTANCE), XmlAttributeValue.class)) {
      // Each reference's range is cut from the value's own text, giving one path segment per
      // reference, 'css' and then 'a.css'.
      for (PsiReference reference : value.getReferences()) paths.add(reference.getRangeInElement().substring(value.getText()));
    }
    // the query is cut; a tag that names no URL prefix gives none
    assertEquals(List.of("css", "a.css"), paths);
  }
}
