/*
 * Builds one project that every test shares: a small web2py tree is written into a class-wide
 * temporary folder, opened, and given a Python SDK. The tree holds gluon with DAL and an app with
 * a model, a module, a controller and views. The tests read the PSI of those files and query
 * references, completion, line markers, rename listeners and project-view tree providers, reaching
 * the last three through extension points. Resolved targets are rendered as "file:text" strings,
 * so each assertion shows where every name led.
 */
package com.jetbrains.web2py;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.ide.projectView.TreeStructureProvider;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.lang.LanguageExtension;
import com.intellij.navigation.GotoRelatedItem;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.refactoring.listeners.RefactoringElementListenerProvider;
import com.jetbrains.python.PythonLanguage;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/** Code insight in a project holding a web2py copy: views, controllers, models, modules, the project view. */
class Web2PyProjectTest {
  /**
   * Folder of the one application, relative to the project base; it is prefixed to the file paths.
   */
  private static final String APP = "web2py/applications/app/";
  @TempDir static Path ourFolder;
  private static Project ourProject;

  @BeforeAll
  static void createProject() throws IOException {
    HostFixture.project();
    // Map.of gives no iteration order, which does not matter because each write first makes its
    // own parent folders. index names its view through response.view, while about has only
    // about.html sharing its name.
    Map<String, String> files = Map.of(
      "web2py/gluon/__init__.py", "class DAL(object):\n    pass\n",
      APP + "models/db.py", "db = DAL('sqlite://x')\nsite_name = 'App'\n",
      APP + "modules/tools.py", "def shout(text):\n    return text\n",
      APP + "controllers/default.py", "from tools import shout\n\n\ndef index():\n    response.view = 'default/index.web2py'\n" +
                                      "    return dict(message=shout('hi'))\n\n\ndef about():\n    return dict()\n",
      APP + "views/layout.web2py", "<h1>{{=site_name}}</h1>{{include}}",
      APP + "views/default/about.html", "<p>about</p>",
      APP + "views/default/index.web2py", "{{extend 'layout.web2py'}}<p>{{=message}} {{=site_name}}</p>");
    for (Map.Entry<String, String> file : files.entrySet()) {
      Path path = ourFolder.resolve(file.getKey());
      Files.createDirectories(path.getParent());
      Files.writeString(path, file.getValue());
    }
    // The project is opened only after every file is written, so all of them are present when it
    // loads.
    ourProject = ProjectManager.getInstance().loadAndOpenProject(ourFolder.toString());
    // the project's files form its module once it has an interpreter
    ProjectRootManager.getInstance(ourProject).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "python3", null));
  }

  private static PsiFile file(String path) {
    return PsiManager.getInstance(ourProject).findFile(ourProject.getBaseDir().findFileByRelativePath(path));
  }

  /**
   * Renders a resolved target as its file's name, ':' and its text, or null when nothing resolves;
   * so an unresolved reference shows as "->null".
   */
  private static String target(PsiReference reference) {
    PsiElement target = reference.resolve();
    return target == null ? null : target.getContainingFile().getName() + ":" + target.getText();
  }

  @Test
  void viewNamesResolveToControllerKeysModelsAndIncludedFiles() {
    // This view extends layout.web2py, prints message from the controller's returned dict, and
    // prints site_name from the model.
    PsiFile view = file(APP + "views/default/index.web2py");
    List<String> targets = new ArrayList<>();
    // Elements come in text order, so the targets follow the view's text: the extend string, then
    // message, then site_name.
    for (PsiElement element : PsiTreeUtil.findChildrenOfType(view, PsiElement.class)) {
      for (PsiReference reference : element.getReferences()) targets.add(reference.getCanonicalText() + "->" + target(reference));
    }
    // The extended name resolves to the whole layout file. message resolves to the keyword
    // argument in index's dict call, and site_name resolves to the model's assignment target.
    assertEquals(List.of("layout.web2py->layout.web2py:" + file(APP + "views/layout.web2py").getText(),
                         "message->default.py:message=shout('hi')", "site_name->db.py:site_name"), targets);
    // The first Python reference in the view is message.
    PsiReference message = PsiTreeUtil.findChildrenOfType(view, PyReferenceExpression.class).iterator().next().getReference();
    List<String> variants = new ArrayList<>();
    for (Object variant : message.getVariants()) variants.add(((LookupElement)variant).getLookupString());
    // Completion at message offers the model's names as well as the controller's dict key.
    assertTrue(variants.containsAll(List.of("db", "site_name", "message")), variants.toString());
  }

  @Test
  void pythonFilesOfTheAppSeeGluonModelsAndModules() {
    List<String> targets = new ArrayList<>();
    // The files are read in the fixed List.of order, and only references named DAL, shout or text
    // are kept.
    for (String path : List.of(APP + "models/db.py", APP + "controllers/default.py", APP + "modules/tools.py")) {
      for (PyReferenceExpression reference : PsiTreeUtil.findChildrenOfType(file(path), PyReferenceExpression.class)) {
        if (List.of("DAL", "shout", "text").contains(reference.getName())) targets.add(reference.getName() + "->" + target(reference.getReference()));
      }
    }
    // DAL in the model resolves into gluon. shout appears twice in the controller, once in the
    // import and once in the call, and both reach the module. text resolves to the parameter
    // inside tools.py.
    assertEquals(List.of("DAL->__init__.py:class DAL(object):\n    pass", "shout->tools.py:def shout(text):\n    return text",
                         "shout->tools.py:def shout(text):\n    return text", "text->tools.py:text"), targets);

    PsiFile controller = file(APP + "controllers/default.py");
    // One character into shout, so the caret sits inside the identifier.
    int offset = controller.getText().indexOf("shout('hi')") + 1;
    CompletionResultSet result = new CompletionResultSet("");
    for (CompletionContributor contributor : CompletionContributor.EP.allForLanguage(PythonLanguage.getInstance())) {
      contributor.fillCompletionVariants(new CompletionParameters(controller.findElementAt(offset), controller, CompletionType.BASIC, offset), result);
    }
    // The controller's completion includes gluon's DAL and the model's db and site_name.
    assertTrue(result.getElements().stream().map(LookupElement::getLookupString).collect(Collectors.toList())
                 .containsAll(List.of("DAL", "db", "site_name")));
  }

  /**
   * Collects markers from every provider of the file's language. The file itself is added because
   * findChildrenOfType leaves out the root it starts from. Each marker is rendered as its tooltip
   * followed by its first related target: a file's name, or an element's first line.
   */
  private static List<String> markers(PsiFile file) {
    List<RelatedItemLineMarkerInfo> markers = new ArrayList<>();
    for (RelatedItemLineMarkerProvider provider :
      new LanguageExtension<RelatedItemLineMarkerProvider>("com.intellij.codeInsight.lineMarkerProvider").allForLanguage(file.getLanguage())) {
      List<PsiElement> elements = new ArrayList<>(PsiTreeUtil.findChildrenOfType(file, PsiElement.class));
      elements.add(file);
      provider.collectNavigationMarkers(elements, markers, false);
    }
    List<String> result = new ArrayList<>();
    for (RelatedItemLineMarkerInfo<?> marker : markers) {
      // Only the first related item of each marker is read.
      PsiElement target = ((GotoRelatedItem)marker.createGotoRelatedItems().iterator().next()).getElement();
      result.add(marker.getLineMarkerTooltip() + "->" + (target instanceof PsiFile ? ((PsiFile)target).getName() : target.getText().lines().findFirst().orElse("")));
    }
    return result;
  }

  @Test
  void controllerFunctionsAndTheirViewsAreLinkedAndRenamedTogether() throws IOException {
    PyFile controller = (PyFile)file(APP + "controllers/default.py");
    // Both controller functions get a marker: index points to the view named in response.view, and
    // about points to the view that shares its name.
    assertEquals(List.of("Goto template->index.web2py", "Goto template->about.html"), markers(controller));
    // The view's marker points back to its function, rendered by the function's first line.
    assertEquals(List.of("Referenced from about->def about():"), markers(file(APP + "views/default/about.html")));

    List<RefactoringElementListenerProvider> providers =
      ExtensionPointName.<RefactoringElementListenerProvider>create("com.intellij.refactoring.elementListenerProvider").getExtensionList();
    // Neither index, whose view is named in response.view, nor the module's shout gets any rename
    // listener.
    assertTrue(providers.stream().allMatch(p -> p.getListener(controller.findTopLevelFunction("index")) == null),
               "a function naming its view in response.view keeps it on rename");
    assertTrue(providers.stream().allMatch(p -> p.getListener(((PyFile)file(APP + "modules/tools.py")).findTopLevelFunction("shout")) == null));
    // about gets at least one listener; providers that answer null are dropped.
    List<RefactoringElementListener> listeners = providers.stream().map(p -> p.getListener(controller.findTopLevelFunction("about")))
      .filter(l -> l != null).collect(Collectors.toList());
    // The rename is simulated with a copy of the controller in which about is renamed to info.
    // setOriginalFile links that copy to the real controller.
    PsiFileImpl renamed = (PsiFileImpl)PsiFileFactory.getInstance(ourProject)
      .createFileFromText("default.py", controller.getFileType(), controller.getText().replace("def about(", "def info("));
    renamed.setOriginalFile(controller);
    for (RefactoringElementListener listener : listeners) listener.elementRenamed(((PyFile)renamed).findTopLevelFunction("info"));
    // After the rename, the view folder holds a view named after the new function.
    assertTrue(Files.exists(ourFolder.resolve(APP + "views/default/info.html")));
  }

  @Test
  void projectViewShowsTheWeb2PyLibraryAndLiftsApplications() {
    PsiDirectory base = PsiManager.getInstance(ourProject).findDirectory(ourProject.getBaseDir());
    List<TreeStructureProvider> providers = new ArrayList<>();
    // One provider is created for the project from each registration.
    ExtensionPointName.<TreeStructureProvider>create("com.intellij.treeStructureProvider").getRegistrations()
      .forEach(r -> providers.add(r.createInstance(ourProject)));
    Collection<AbstractTreeNode> top = List.of(new PsiDirectoryNode(ourProject, base, ViewSettings.DEFAULT));
    // Each provider gets the previous provider's output, and a fresh base node is passed as the
    // parent each time.
    for (TreeStructureProvider provider : providers) top = provider.modify(new PsiDirectoryNode(ourProject, base, ViewSettings.DEFAULT), top, ViewSettings.DEFAULT);
    AbstractTreeNode<?> baseNode = top.iterator().next();
    Collection<AbstractTreeNode> children = new ArrayList<>(baseNode.getChildren());
    // The base node's children go through every provider in turn, in the same way.
    for (TreeStructureProvider provider : providers) children = provider.modify(baseNode, children, ViewSettings.DEFAULT);
    // The web2py folder's applications are lifted to the top level, and a Web2py Library node is
    // shown next to them.
    assertEquals(List.of("applications", "Web2py Library"),
                 children.stream().map(c -> c.getPresentation().getPresentableText()).collect(Collectors.toList()));
  }
}
