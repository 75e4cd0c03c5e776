/*
 * Opens throwaway Pyramid projects from maps of relative path to file text and checks what the
 * Python support adds. The view's line marker links to its renderer template, and the view's
 * request parameter gets the Request type and its members. A folder without development.ini gets
 * no markers, and the templates folder and Mako language are found on configuration. Each project
 * gets a Python SDK at a fixed interpreter path before any check.
 */
package com.jetbrains.pyramid;

import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider;
import com.intellij.lang.LanguageExtension;
import com.intellij.navigation.GotoRelatedItem;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.PythonLanguage;
import com.jetbrains.python.codeInsight.PyCustomMember;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyNamedParameter;
import com.jetbrains.python.psi.types.PyClassMembersProviderBase;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.PyTypeProvider;
import com.jetbrains.python.psi.types.PyTypeProviderBase;
import com.jetbrains.python.psi.types.TypeEvalContext;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.python.templateLanguages.TemplatesService;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A Pyramid project's view marker, request type and members, and the folder configuration on opening. */
class PyramidProjectTest {
  /**
   * Files go under a "shop" subfolder of a new temporary directory, with missing parent folders
   * created first.
   */
  private static Project open(Map<String, String> files) throws IOException {
    HostFixture.project();
    Path base = Files.createTempDirectory("pyramid").resolve("shop");
    for (Map.Entry<String, String> file : files.entrySet()) {
      Files.createDirectories(base.resolve(file.getKey()).getParent());
      Files.writeString(base.resolve(file.getKey()), file.getValue());
    }
    Project project = ProjectManager.getInstance().loadAndOpenProject(base.toString());
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "/usr/bin/python3", null));
    return project;
  }

  /**
   * The markers test depends on development.ini being present, and the renderer path
   * templates/home.pt resolves to shop/templates/home.pt.
   */
  private static final Map<String, String> SHOP = Map.of(
    "setup.py", "", "development.ini", "", "shop/static/style.css", "", "shop/templates/home.pt", "<p>${x}</p>",
    "shop/views.py", "@view_config(renderer='templates/home.pt')\ndef home(request):\n    return {}\n");   // Request: Debian's Pyramid

  private static PsiFile file(Project project, String path) {
    return PsiManager.getInstance(project).findFile(project.getBaseDir().findFileByRelativePath(path));
  }

  /**
   * Every descendant of the file is handed to each Python line marker provider in one batch. Each
   * marker is written as its element's text, an arrow, and the name of the file its first related
   * item points to.
   */
  private static List<String> markers(PsiFile file) {
    List<RelatedItemLineMarkerInfo> markers = new ArrayList<>();
    List<PsiElement> elements = new ArrayList<>(PsiTreeUtil.findChildrenOfType(file, PsiElement.class));
    for (RelatedItemLineMarkerProvider provider :
      new LanguageExtension<RelatedItemLineMarkerProvider>("com.intellij.codeInsight.lineMarkerProvider").allForLanguage(PythonLanguage.INSTANCE)) {
      provider.collectNavigationMarkers(elements, markers, false);
    }
    List<String> result = new ArrayList<>();
    for (RelatedItemLineMarkerInfo<?> marker : markers) {
      result.add(marker.getElement().getText() + "->" + ((PsiFile)((GotoRelatedItem)marker.createGotoRelatedItems().iterator().next()).getElement()).getName());
    }
    return result;
  }

  @Test
  void viewGetsTemplateMarkerAndRequestItsTypeAndMembers() throws IOException {
    Project project = open(SHOP);
    PsiFile views = file(project, "shop/views.py");
    // The view function home gets a single marker leading to home.pt.
    assertEquals(List.of("home->home.pt"), markers(views));
    PyNamedParameter request = PsiTreeUtil.findChildOfType(views, PyNamedParameter.class);
    TypeEvalContext context = TypeEvalContext.codeInsightFallback(project);
    List<String> types = new ArrayList<>();
    List<String> members = new ArrayList<>();
    // Only PyTypeProviderBase providers are asked. A null Ref means the provider has no opinion,
    // whereas a Ref holding a type is recorded along with every member the class member providers
    // add for it.
    for (PyTypeProvider provider : ExtensionPointName.<PyTypeProvider>create("Pythonid.typeProvider").getExtensionList()) {
      if (!(provider instanceof PyTypeProviderBase)) continue;
      Ref<PyType> type = ((PyTypeProviderBase)provider).getParameterType(request, PsiTreeUtil.getParentOfType(request, PyFunction.class), context);
      if (type == null) continue;
      types.add(type.get().getName());
      for (PyClassMembersProviderBase membersProvider :
        ExtensionPointName.<PyClassMembersProviderBase>create("Pythonid.pyClassMembersProvider").getExtensionList()) {
        for (PyCustomMember member : membersProvider.getMembers((PyClassType)type.get(), request, context)) members.add(member.getName());
      }
    }
    // Exactly one provider types request, and it types it as Request.
    assertEquals(List.of("Request"), types);
    assertTrue(members.containsAll(List.of("registry", "context", "root", "view_name", "subpath", "traversed")), members.toString());
  }

  @Test
  void withoutItsIniFileTheFolderIsNoPyramidProject() throws IOException {
    // Map.of is immutable, so a HashMap copy is needed before removing the ini file.
    Map<String, String> files = new java.util.HashMap<>(SHOP);
    files.remove("development.ini");
    assertEquals(List.of(), markers(file(open(files), "shop/views.py")));
  }

  @Test
  void openingTheFolderFindsItsTemplatesFolderAndLanguage() throws IOException {
    // The folder named my_templates holds a Mako inherit tag, while the folder named templates
    // holds only a text file.
    Project project = open(Map.of("web/my_templates/index.html", "<%inherit file=\"base.html\"/>", "web/templates/a.txt", ""));
    Module module = ModuleManager.getInstance(project).getModules()[0];
    TemplatesService templates = TemplatesService.getInstance(module);
    // Nothing is chosen until configuration runs on the project.
    assertNull(templates.getSelectedTemplateLanguage());
    HostFixture.configure(project);
    // Configuration picks my_templates and sets the language to Mako, which suggests folders are
    // judged by their contents rather than their name.
    assertEquals(List.of("my_templates"), templates.getTemplateFolders().stream().map(f -> f.getName()).toList());
    assertEquals("Mako", templates.getTemplateLanguage());
  }
}
