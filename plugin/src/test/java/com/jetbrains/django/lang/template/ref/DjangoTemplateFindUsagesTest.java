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
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.QueryExecutor;
import com.jetbrains.django.facet.DjangoFacetType;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Find usages of Python names in Django templates: the registered provider's scanner gives the template's words, and
 * the registered reference search asks for a word search of a Python class's name in a Django module.
 */
class DjangoTemplateFindUsagesTest {
  @Test
  void templateWordsAndTheSearchedNameOfAPythonClass() throws Exception {
    HostFixture.project();
    Project project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("usages").toString());
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "python3", null));
    DjangoFacetType.createDjangoFacet(ModuleManager.getInstance(project).getModules()[0], DjangoFacetType.getInstance().createDefaultConfiguration());
    Path path = Files.writeString(Path.of(project.getBasePath(), "models.py"), "class Item:\n    pass\n");
    PyFile file = (PyFile)PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path));
    ReferencesSearch.SearchParameters parameters =
      new ReferencesSearch.SearchParameters(file.getTopLevelClasses().get(0), GlobalSearchScope.projectScope(project), false);
    List<PsiReference> found = new ArrayList<>();
    for (QueryExecutor<PsiReference, ReferencesSearch.SearchParameters> executor :
      ExtensionPointName.<QueryExecutor<PsiReference, ReferencesSearch.SearchParameters>>create("com.intellij.referencesSearch").getExtensionList()) {
      executor.execute(parameters, found::add);
    }
    FindUsagesProvider provider = LanguageFindUsages.INSTANCE.forLanguage(DjangoTemplateLanguage.INSTANCE);
    List<String> words = new ArrayList<>();
    String text = "{% url 'item-detail' item.pk %}{# items #}";
    provider.getWordsScanner().processWords(text, w -> words.add(text.substring(w.getStart(), w.getEnd())));
    assertEquals(List.of(List.of("Item"), List.of("url", "item", "detail", "item", "pk", "items")),
                 List.of(parameters.getOptimizer().getSearchWords(), words));
  }
}
