/*
 * Checks the diagram provider with id AppEngineModelDependency on a small project it writes to
 * disk. The project holds a google.appengine.ext.db package whose Model class the app/models.py
 * classes extend, plus one class that extends object. It opens the project and gives it a Python
 * SDK and an App Engine facet with a default configuration. It then gets the root element from a
 * data context offering the app folder and the module, builds the data model, and turns edges and
 * nodes into strings. The expected lists pin the one edge, the nodes' order, and each node's
 * items.
 */
package com.jetbrains.appengine.uml;

import com.intellij.diagram.BaseDiagramProvider;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramProvider;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;
import com.jetbrains.appengine.facet.AppEngineFacetConfiguration;
import com.jetbrains.appengine.facet.AppEngineFacetType;
import com.jetbrains.pythonpro.HostFixture;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.sdk.PythonSdkType;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The "Model Dependency" diagram of the datastore models in a folder's models.py. */
class AppEngineDiagramTest {
  @Test
  @SuppressWarnings("unchecked")
  void modelsBecomeNodesWithTheirPropertiesAndReferencesBecomeEdges() throws Exception {
    HostFixture.project();
    Path root = Files.createTempDirectory("appengine");
    Map<String, String> files = Map.of(
      "google/__init__.py", "", "google/appengine/__init__.py", "", "google/appengine/ext/__init__.py", "",
      "google/appengine/ext/db.py", "class Model(object):\n    pass\n",
      "app/models.py", "from google.appengine.ext.db import Model\n\n" +
                       "class Author(Model):\n    name = db.StringProperty()\n\n" +
                       "class Greeting(Model):\n    content = db.TextProperty()\n    author = db.ReferenceProperty(Author)\n\n" +
                       "class Helper(object):\n    pass\n");
    for (Map.Entry<String, String> file : files.entrySet()) {
      // Each file's parent folder is created before writing because Map.of has no fixed iteration
      // order, so a nested file may come before its package's other files.
      Files.createDirectories(root.resolve(file.getKey()).getParent());
      Files.writeString(root.resolve(file.getKey()), file.getValue());
    }
    Project project = ProjectManager.getInstance().loadAndOpenProject(root.toString());
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "python3", null));
    Module module = ModuleManager.getInstance(project).getModules()[0];
    // The facet configuration is left at its defaults; no SDK folder is set, so the db module is
    // found only inside the project.
    AppEngineFacetType.createAppEngineFacet(module, new AppEngineFacetConfiguration());

    BaseDiagramProvider<PyClass> provider = (BaseDiagramProvider<PyClass>)DiagramProvider.findByID("AppEngineModelDependency");
    PsiDirectory folder = PsiManager.getInstance(project).findDirectory(project.getBaseDir().findFileByRelativePath("app"));
    // The context answers PSI_ELEMENT with the app folder and MODULE with the module and null for
    // any other id; findInDataContext turns that into the PyClass root element.
    DataContext context = id -> CommonDataKeys.PSI_ELEMENT.is(id) ? folder : LangDataKeys.MODULE.is(id) ? module : null;
    PyClass rootElement = provider.getElementManager().findInDataContext(context);
    DiagramDataModel<PyClass> model = provider.createDataModel(project, rootElement, null, null);

    List<String> edges = new ArrayList<>();
    for (DiagramEdge<PyClass> edge : model.getEdges()) {
      // Edges read source to target: Greeting holds the ReferenceProperty to Author, so the edge
      // runs Greeting -> Author.
      edges.add(edge.getSource().getIdentifyingElement().getName() + " -> " + edge.getTarget().getIdentifyingElement().getName());
    }
    assertEquals(List.of("Greeting -> Author"), edges);
    List<String> nodes = new ArrayList<>();
    for (DiagramNode<PyClass> node : model.getNodes()) {
      // Each node becomes its item name followed by key:value pairs for its node items; the
      // unchecked cast expects every item to be a Map.Entry of strings.
      StringBuilder text = new StringBuilder(provider.getElementManager().getItemName(node.getIdentifyingElement(), null).toString());
      for (Object item : provider.getElementManager().getNodeItems(node.getIdentifyingElement())) {
        Map.Entry<String, String> field = (Map.Entry<String, String>)item;
        text.append(' ').append(field.getKey()).append(':').append(field.getValue());
      }
      nodes.add(text.toString());
    }
    // Author gains greeting_set:Query from Greeting's reference, listed before its own name field;
    // Helper, which does not extend Model, has no node.
    assertEquals(List.of("Author greeting_set:Query name:StringProperty", "Greeting content:TextProperty"), nodes);
  }
}
