/*
 * Checks how find usages reaches into Django templates. The first test builds reference-search
 * parameters for a Python class and runs every registered referencesSearch executor on them. It
 * then reads the search words those executors queued in the parameters' optimizer, beside the
 * words the template provider's scanner splits from a sample text. The second lays out a templates
 * folder and Python modules, then searches usages of a template file and of a Python function.
 * djangoProject gives each test a fresh Django project, and usages formats each hit as a file name
 * and an offset.
 */
package com.jetbrains.django.lang.template.ref;

import com.intellij.lang.findUsages.FindUsagesProvider;
import com.intellij.lang.findUsages.LanguageFindUsages;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.QueryExecutor;
import com.jetbrains.django.facet.DjangoFacetType;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.python.templateLanguages.TemplatesService;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Find usages of Python names in Django templates: the registered provider's scanner gives the template's words, and
 * the registered reference search asks for a word search of a Python class's name in a Django module; the word search
 * of a template's name finds the template references to it.
 */
class DjangoTemplateFindUsagesTest {
  @Test
  void templateWordsAndTheSearchedNameOfAPythonClass() throws Exception {
    Project project = djangoProject();
    Path path = Files.writeString(Path.of(project.getBasePath(), "models.py"), "class Item:\n    pass\n");
    PyFile file = (PyFile)PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path));
    // The parameters target the first top-level class, Item, over project scope; their optimizer
    // is where executors queue word searches.
    ReferencesSearch.SearchParameters parameters =
      new ReferencesSearch.SearchParameters(file.getTopLevelClasses().get(0), GlobalSearchScope.projectScope(project), false);
    List<PsiReference> found = new ArrayList<>();
    for (QueryExecutor<PsiReference, ReferencesSearch.SearchParameters> executor :
      ExtensionPointName.<QueryExecutor<PsiReference, ReferencesSearch.SearchParameters>>create("com.intellij.referencesSearch").getExtensionList()) {
      // Executors may add found references to the list, but the assertion looks only at the words
      // they asked the optimizer to search.
      executor.execute(parameters, found::add);
    }
    // The provider registered for the template language supplies the words scanner that is run on
    // the sample text.
    FindUsagesProvider provider = LanguageFindUsages.INSTANCE.forLanguage(DjangoTemplateLanguage.INSTANCE);
    List<String> words = new ArrayList<>();
    String text = "{% url 'item-detail' item.pk %}{# items #}";
    // Each scanner range is cut from the text: 'item-detail' gives 'item' and 'detail', the
    // comment gives 'items', and the braces, percent signs, quotes and dots yield no words.
    provider.getWordsScanner().processWords(text, w -> words.add(text.substring(w.getStart(), w.getEnd())));
    assertEquals(List.of(List.of("Item"), List.of("url", "item", "detail", "item", "pk", "items")),
                 List.of(parameters.getOptimizer().getSearchWords(), words));
  }

  @Test
  void theWordSearchFindsTheTemplatesThatNameATemplate() throws Exception {
    Project project = djangoProject();
    Path templates = Files.createDirectories(Path.of(project.getBasePath(), "templates"));
    // The templates folder is set as the first module's template folder before the files are
    // written into it.
    TemplatesService.getInstance(ModuleManager.getInstance(project).getModules()[0]).setTemplateFolders(LocalFileSystem.getInstance().findFileByNioFile(templates));
    Path base = Files.writeString(templates.resolve("base.djhtml"), "{% block body %}{% endblock %}");
    Files.writeString(templates.resolve("page.djhtml"), "{# base.djhtml #}{% extends \"base.djhtml\" %}");
    // The comment and another folder's base.djhtml hold the word but no reference to this template.
    Files.writeString(templates.resolve("other.djhtml"), "{% include \"lib/base.djhtml\" %}");
    // A Python function is searched for in markup files only: the call in urls.py is not one of these usages.
    Path views = Files.writeString(Path.of(project.getBasePath(), "views.py"), "def card():\n    pass\n");
    // The call in urls.py names card but sits in a Python file, so the function's expected usage
    // list is empty.
    Files.writeString(Path.of(project.getBasePath(), "urls.py"), "from views import card\ncard()\n");
    PsiFile template = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(base));
    PyFile viewsFile = (PyFile)PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(views));
    // The template's one usage starts at offset 28 in page.djhtml: the comment takes 17 characters
    // and '{% extends ' 11 more, so the hit starts at the quoted name.
    assertEquals(List.of(List.of("page.djhtml 28"), List.of()), List.of(usages(project, template), usages(project, viewsFile.getTopLevelFunctions().get(0))));
  }

  private static List<String> usages(Project project, PsiElement element) {
    // findAll gathers every reference in project scope, and each is reported as its containing
    // file's name and its element's start offset in that file.
    return ReferencesSearch.search(new ReferencesSearch.SearchParameters(element, GlobalSearchScope.projectScope(project), false)).findAll().stream()
      .map(r -> r.getElement().getContainingFile().getName() + " " + r.getElement().getTextRange().getStartOffset()).toList();
  }

  private static Project djangoProject() throws Exception {
    // The fixture's project is not used here; each call opens its own project in a new temporary
    // folder.
    HostFixture.project();
    Project project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("usages").toString());
    // The project gets a Python SDK and its first module a Django facet with the default
    // configuration, so each test starts from a Django module.
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "python3", null));
    DjangoFacetType.createDjangoFacet(ModuleManager.getInstance(project).getModules()[0], DjangoFacetType.getInstance().createDefaultConfiguration());
    return project;
  }
}
