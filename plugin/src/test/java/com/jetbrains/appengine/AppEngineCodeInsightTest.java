/*
 * Tests App Engine code insight reached through registered extensions, each test against a fresh
 * project built from a map of relative paths to file contents. project() writes the files, opens
 * the folder as a project, sets a Python SDK and optionally adds an App Engine facet; file() looks
 * a file up by path below the base directory. descriptors() and problems() run one registered
 * local inspection over a whole file, and handlerTargets() resolves the references of a route
 * string. Most tests look up one extension by class or id, call it directly and compare names,
 * texts or resolved targets with expected values.
 */
package com.jetbrains.appengine;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.framework.detection.FacetBasedFrameworkDetector;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelper;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.appengine.facet.AppEngineFacetConfiguration;
import com.jetbrains.appengine.facet.AppEngineFacetType;
import com.jetbrains.appengine.facet.AppEngineFrameworkDetector;
import com.jetbrains.appengine.model.AppEngineModuleMembersProvider;
import com.jetbrains.appengine.model.AppEngineTypeProvider;
import com.jetbrains.appengine.model.ModelAttributeCompletionContributor;
import com.jetbrains.appengine.ref.AppEngineHandlerMethodReference;
import com.jetbrains.appengine.ref.AppEngineStaticFileReferenceHelper;
import com.jetbrains.python.PythonLanguage;
import com.jetbrains.python.codeInsight.PyCustomMember;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyModuleMembersProvider;
import com.jetbrains.python.psi.types.PyTypeProvider;
import com.jetbrains.python.psi.types.TypeEvalContext;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.pythonpro.HostFixture;
import com.jetbrains.python.psi.PyTargetExpression;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** App Engine code insight through the registered extensions (framework detection, app.yaml inspections, the sandbox inspection, the type provider, memcache members, model-field completion, app.yaml script and webapp2 handler references, static-dir files) and index.yaml (read, and made by the create-index fix). */
class AppEngineCodeInsightTest {
  /** A project of its own (the facet stays on its module), holding the files; with an App Engine facet if asked. */
  private static Project project(boolean facet, Map<String, String> files) throws Exception {
    // Called only for its side effects; the project it returns is not used here.
    HostFixture.project();
    Path root = Files.createTempDirectory("appengine");
    // Keys are paths relative to the root; parent folders are created first, so
    // "google/appengine/api/memcache.py" gets its three folders.
    for (Map.Entry<String, String> file : files.entrySet()) {
      Files.createDirectories(root.resolve(file.getKey()).getParent());
      Files.writeString(root.resolve(file.getKey()), file.getValue());
    }
    // All files are written before the folder is opened, so the project starts with every one of
    // them.
    Project project = ProjectManager.getInstance().loadAndOpenProject(root.toString());
    // with an interpreter the project's files form its module
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "python3", null));
    if (facet) {
      AppEngineFacetConfiguration configuration = new AppEngineFacetConfiguration();
      configuration.setProjectRoot(root.toString());
      // The facet goes on the project's first module, with the temporary folder itself as its App
      // Engine project root.
      AppEngineFacetType.createAppEngineFacet(ModuleManager.getInstance(project).getModules()[0], configuration);
    }
    return project;
  }

  private static PsiFile file(Project project, String path) {
    // The path is resolved against the project's base directory.
    return PsiManager.getInstance(project).findFile(project.getBaseDir().findFileByRelativePath(path));
  }

  @Test
  void appYamlOffersTheFacetOnItsFolder() throws Exception {
    Project project = project(false, Map.of("app/app.yaml", "runtime: python27\n", "app/main.py", ""));
    FacetBasedFrameworkDetector<?, ?> detector = FacetBasedFrameworkDetector.EP_NAME.findExtension(AppEngineFrameworkDetector.class);
    // Detection is given both files; the configuration it returns is rooted at app, the folder
    // holding app.yaml.
    AppEngineFacetConfiguration configuration = (AppEngineFacetConfiguration)detector.detect(
      project, List.of(project.getBaseDir().findFileByRelativePath("app/main.py"), project.getBaseDir().findFileByRelativePath("app/app.yaml")));
    assertEquals(project.getBaseDir().findFileByRelativePath("app"), configuration.getProjectRootFolderFile());
    // With main.py alone, without app.yaml, nothing is detected.
    assertNull(detector.detect(project, List.of(project.getBaseDir().findFileByRelativePath("app/main.py"))));
  }

  @Test
  void sandboxReportsSocketsAndForbiddenModulesOnlyWithTheFacet() throws Exception {
    // socket.py defines socket locally, so the import in main.py resolves to a real function.
    Map<String, String> files = Map.of("socket.py", "def socket():\n    pass\n",
                                       "main.py", "import ctypes\nfrom socket import socket\nsocket()\nlen([])\n");
    // Without an app.yaml naming python27 only the socket() call is reported, not import ctypes or
    // len([]). Each project() call builds a separate project, so the next line checks the same
    // files without a facet.
    assertEquals(List.of("socket()"), problems(project(true, files), "main.py", "Restricted_Python_calls"));
    assertEquals(List.of(), problems(project(false, files), "main.py", "Restricted_Python_calls"));
  }

  @Test
  void python27RuntimeReadFromAppYamlForbidsCModules() throws Exception {
    Map<String, String> files = Map.of("app.yaml", "application: guestbook\nruntime: python27\n", "main.py", "import ctypes\nimport json\n");
    // With runtime python27 read from app.yaml, the import of ctypes is reported and that of json
    // is not.
    assertEquals(List.of("ctypes"), problems(project(true, files), "main.py", "Restricted_Python_calls"));
  }

  @Test
  void appYamlInspectionsReportTheOldRuntimeCgiScriptsAndAMissingThreadsafe() throws Exception {
    // The root app.yaml has the old runtime, threadsafe set and a script handler; new/app.yaml has
    // python27 and no threadsafe.
    Project project = project(true, Map.of("app.yaml", "runtime: python\nthreadsafe: yes\nhandlers:\n- url: /.*\n  script: main.py\n",
                                           "new/app.yaml", "runtime: python27\n"));
    // A problem on the whole file shows as the file name, by problems().
    assertEquals(List.of("app.yaml"), problems(project, "app.yaml", "AppEngineDeprecatedRuntimeInspection"));
    assertEquals(List.of("script: main.py"), problems(project, "app.yaml", "AppEngineThreadsafeCGIHandlerInspection"));
    // threadsafe is present in the root file, so nothing is reported there.
    assertEquals(List.of(), problems(project, "app.yaml", "AppEngineThreadsafeInspection"));
    // Only the file lacking threadsafe is reported, again as a whole.
    assertEquals(List.of("app.yaml"), problems(project, "new/app.yaml", "AppEngineThreadsafeInspection"));
  }

  @Test
  void threadsafeTrueAlsoFlagsCgiScripts() throws Exception {
    Project project = project(true, Map.of("app.yaml", "runtime: python27\nthreadsafe: true\nhandlers:\n- url: /.*\n  script: main.py\n"));
    // The value true is treated like yes: the script handler is still flagged.
    assertEquals(List.of("script: main.py"), problems(project, "app.yaml", "AppEngineThreadsafeCGIHandlerInspection"));
  }

  @Test
  void indexDeclaredInIndexYamlIsNotRequiredAgain() throws Exception {
    // The declared index covers kind Greeting with author and then date descending.
    Project project = project(true, Map.of(
      "index.yaml", "indexes:\n- kind: Greeting\n  properties:\n  - name: author\n  - name: date\n    direction: desc\n",
      "declared.gql", "SELECT * FROM Greeting WHERE author = :1 AND date > :2 ORDER BY date DESC",
      "other.gql", "SELECT * FROM Greeting WHERE author = :1 ORDER BY rating"));
    // Equality on author, inequality on date and descending order on date fit the declared index,
    // so nothing is reported.
    assertEquals(List.of(), problems(project, "declared.gql", "Query_index_required"));
    // Ordering by rating is in no declared index, so one problem is reported.
    assertEquals(1, problems(project, "other.gql", "Query_index_required").size());
  }

  @Test
  void appYamlScriptReferencesItsHandlerFileAndIsRenamedWithIt() throws Exception {
    Project project = project(true, Map.of("app.yaml", "handlers:\n- url: /.*\n  script: main.py\n", "main.py", ""));
    YAMLKeyValue script = PsiTreeUtil.findChildrenOfType(file(project, "app.yaml"), YAMLKeyValue.class).stream()
      .filter(k -> k.getKeyText().equals("script")).findFirst().orElseThrow();
    // Only the first provider reference of the script key-value is checked.
    PsiReference reference = ReferenceProvidersRegistry.getReferencesFromProviders(script)[0];
    assertEquals("main.py", ((PsiFile)reference.resolve()).getName());
    // Renaming the target rewrites the value in place and keeps the key.
    assertEquals("script: app.py", reference.handleElementRename("app.py").getText());
  }

  @Test
  void python27ScriptNamesTheWsgiObjectOfItsModule() throws Exception {
    // With python27 the script value is module.attribute, so main.app names the variable app in
    // main.py rather than a file.
    Project project = project(true, Map.of("app.yaml", "runtime: python27\nhandlers:\n- url: /.*\n  script: main.app\n",
                                           "main.py", "app = object()\n"));
    YAMLKeyValue script = PsiTreeUtil.findChildrenOfType(file(project, "app.yaml"), YAMLKeyValue.class).stream()
      .filter(k -> k.getKeyText().equals("script")).findFirst().orElseThrow();
    assertEquals("app", ((PyTargetExpression)ReferenceProvidersRegistry.getReferencesFromProviders(script)[0].resolve()).getName());
  }

  @Test
  void createIndexFixMakesIndexYamlWhereThereIsNone() throws Exception {
    Project project = project(true, Map.of("q.gql", "SELECT * FROM Book WHERE shelf = :1 AND year > :2 ORDER BY year DESC"));
    // The first problem is taken, and its first fix is applied below.
    ProblemDescriptor problem = descriptors(project, "q.gql", "Query_index_required").get(0);
    // The fix writes a file, so it runs inside a write command action.
    WriteCommandAction.writeCommandAction(project).run(() -> problem.getFixes()[0].applyFix(project, problem));
    // index.yaml appears in the project root with kind Book, shelf and then year descending,
    // following the query's filters and sort.
    assertEquals("indexes:\n- kind: Book\n  properties:\n  - name: shelf\n  - name: year\n    direction: desc\n",
                 Files.readString(Path.of(project.getBasePath(), "index.yaml")));
    // Run again, the inspection finds the new index, so the query is no longer reported.
    assertEquals(List.of(), problems(project, "q.gql", "Query_index_required"));
  }

  /** The problems the registered inspection reports in the file: the text of each (a file's name). */
  private static List<String> problems(Project project, String path, String shortName) {
    // Problems on whole files give the file name, others the full text of their element.
    return descriptors(project, path, shortName).stream()
      .map(p -> p.getPsiElement() instanceof PsiFile f ? f.getName() : p.getPsiElement().getText()).collect(Collectors.toList());
  }

  private static List<ProblemDescriptor> descriptors(Project project, String path, String shortName) {
    PsiFile file = file(project, path);
    // Registrations are matched by their shortName attribute; the first match is run and returned,
    // so a later registration with the same name is never run.
    for (ExtensionComponentAdapter<Object> adapter : ExtensionPointName.<Object>create("com.intellij.localInspection").getRegistrations()) {
      if (!shortName.equals(adapter.getAttribute("shortName"))) continue;
      ProblemsHolder holder = new ProblemsHolder();
      // A fresh holder per call, with false as buildVisitor's on-the-fly flag; visit applies the
      // visitor to every element of the file.
      visit(file, ((LocalInspectionTool)adapter.getInstance()).buildVisitor(holder, false, new LocalInspectionToolSession(file)));
      return holder.getResults();
    }
    // Reached only when no registration has the short name, which fails the test.
    throw new AssertionError(shortName + " is not registered");
  }

  private static void visit(PsiElement element, PsiElementVisitor visitor) {
    element.accept(visitor);
    // Pre-order and depth first: each element is visited before its children, siblings in document
    // order, with recursion as deep as the tree.
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) visit(child, visitor);
  }

  @Test
  void requestOfAWebappHandlerIsTypedAsTheRequestClass() throws Exception {
    Project project = project(true, Map.of("webapp2.py", "class Request(object):\n    pass\n\nclass RequestHandler(object):\n    request = None\n"));
    // RequestHandler's only class attribute is request, which get(0) picks below.
    PyClass handler = ((PyFile)file(project, "webapp2.py")).findTopLevelClass("RequestHandler");
    PyTypeProvider provider = PyTypeProvider.EP_NAME.findExtension(AppEngineTypeProvider.class);
    PyClassType type = (PyClassType)provider.getReferenceType(handler.getClassAttributes().get(0), TypeEvalContext.codeInsightFallback(project), null);
    // Although request is assigned None, the provider types it as the Request class of the same
    // module.
    assertEquals("webapp2.Request", type.getClassQName());
  }

  @Test
  void memcacheModuleGetsThePublicMethodsOfClient() throws Exception {
    // Run without a facet; the file sits at the memcache module's path.
    Project project = project(false, Map.of("google/appengine/api/memcache.py",
                                            "class Client(object):\n    def get(self, key):\n        pass\n    def _lock(self):\n        pass\n"));
    PyModuleMembersProvider provider = PyModuleMembersProvider.EP_NAME.findExtension(AppEngineModuleMembersProvider.class);
    PyFile memcache = (PyFile)file(project, "google/appengine/api/memcache.py");
    List<String> names = new ArrayList<>();
    for (PyCustomMember member : provider.getMembers(memcache, TypeEvalContext.codeInsightFallback(project))) names.add(member.getName());
    // get is public; _lock starts with an underscore and is left out.
    assertEquals(List.of("get"), names);
  }

  @Test
  void modelConstructorCompletesTheMappedFields() throws Exception {
    // The empty __init__.py files make google.appengine.ext a package path, so models.py can
    // import Model and StringProperty from db.
    Project project = project(false, Map.of(
      "google/__init__.py", "", "google/appengine/__init__.py", "", "google/appengine/ext/__init__.py", "",
      "google/appengine/ext/db.py", "class Model(object):\n    pass\n\ndef StringProperty():\n    pass\n",
      "models.py", "from google.appengine.ext.db import Model, StringProperty\n\nclass Greeting(Model):\n" +
                   "    author = StringProperty()\n    rating = 3\n\nGreeting(IntellijIdeaRulezzz )\n"));
    PsiFile file = file(project, "models.py");
    // The offset of the completion placeholder inside the Greeting( call, where keyword arguments
    // go.
    int offset = file.getText().indexOf("IntellijIdeaRulezzz");
    CompletionResultSet result = new CompletionResultSet("");
    CompletionParameters parameters = new CompletionParameters(file.findElementAt(offset), file, CompletionType.BASIC, offset);
    for (CompletionContributor contributor : CompletionContributor.EP.allForLanguage(PythonLanguage.getInstance())) {
      // Only the model contributor is run, so no other contributor's items can appear.
      if (contributor instanceof ModelAttributeCompletionContributor) contributor.fillCompletionVariants(parameters, result);
    }
    // author is a StringProperty field and is offered; rating = 3 is a plain value and is not.
    assertEquals(List.of("author"), result.getElements().stream().map(LookupElement::getLookupString).collect(Collectors.toList()));
  }

  @Test
  void webappHandlerStringReferencesItsModuleAndClass() throws Exception {
    Project project = project(true, Map.of(
      "webapp2.py", "class WSGIApplication(object):\n    def __init__(self, routes):\n        pass\n\nclass RequestHandler(object):\n    pass\n",
      "handlers.py", "from webapp2 import RequestHandler\n\nclass MainHandler(RequestHandler):\n    pass\n",
      "main.py", "from webapp2 import WSGIApplication\n\napp = WSGIApplication([('/', 'handlers.MainHandler')])\n"));
    // The route string 'handlers.MainHandler' gives two references: the module file, then the
    // class, shown by its first line.
    assertEquals(List.of("handlers.py", "class MainHandler(RequestHandler):"), handlerTargets(project));
  }

  /** What the references of main.py's handler string (the one naming MainHandler) resolve to: file names, else first lines. */
  private static List<String> handlerTargets(Project project) {
    // The first string containing "Main" is taken as the handler string.
    PyStringLiteralExpression handler = PsiTreeUtil.findChildrenOfType(file(project, "main.py"), PyStringLiteralExpression.class)
      .stream().filter(s -> s.getText().contains("Main")).findFirst().orElseThrow();
    List<String> targets = new ArrayList<>();
    for (PsiReference reference : ReferenceProvidersRegistry.getReferencesFromProviders(handler)) {
      PsiElement target = reference.resolve();
      // Files give their name, other targets the first line of their text, or empty text when
      // there is none.
      targets.add(target instanceof PsiFile f ? f.getName() : target.getText().lines().findFirst().orElse(""));
    }
    return targets;
  }

  @Test
  void routeHandlerStringReferencesItsModuleAndClass() throws Exception {
    // Here the handler string is the second argument of a Route inside the route list.
    Project project = project(true, Map.of(
      "webapp2.py", "class WSGIApplication(object):\n    def __init__(self, routes):\n        pass\n\n" +
                    "class Route(object):\n    def __init__(self, template, handler=None):\n        pass\n",
      "handlers.py", "class MainHandler(object):\n    pass\n",
      "main.py", "from webapp2 import WSGIApplication, Route\n\napp = WSGIApplication([Route('/', 'handlers.MainHandler')])\n"));
    // MainHandler has no RequestHandler base here, and both parts still resolve.
    assertEquals(List.of("handlers.py", "class MainHandler(object):"), handlerTargets(project));
  }

  @Test
  void routeHandlerMethodStringReferencesTheHandlersMethod() throws Exception {
    // handler_method names a method of the handler class given beside it.
    Project project = project(true, Map.of(
      "webapp2.py", "class Route(object):\n    def __init__(self, template, handler=None, handler_method=None):\n        pass\n",
      "handlers.py", "class MainHandler(object):\n    def show(self):\n        pass\n",
      "main.py", "from webapp2 import Route\n\nroute = Route('/', 'handlers.MainHandler', handler_method='show')\n"));
    PyStringLiteralExpression method = PsiTreeUtil.findChildrenOfType(file(project, "main.py"), PyStringLiteralExpression.class)
      .stream().filter(s -> s.getText().equals("'show'")).findFirst().orElseThrow();
    // Other references of the string are filtered out; only the handler method reference is
    // resolved, to def show.
    assertEquals(List.of("def show(self):"), List.of(ReferenceProvidersRegistry.getReferencesFromProviders(method)).stream()
      .filter(AppEngineHandlerMethodReference.class::isInstance).map(r -> r.resolve().getText().lines().findFirst().orElse("")).toList());
  }

  @Test
  void staticFileHelperClaimsProjectFilesAndHasNoRootsWithoutAppYaml() throws Exception {
    // This project has no app.yaml.
    Project project = project(true, Map.of("static/site.css", ""));
    FileReferenceHelper helper = FileReferenceHelper.EP_NAME.findExtension(AppEngineStaticFileReferenceHelper.class);
    // A file inside the project counts as the helper's.
    assertTrue(helper.isMine(project, project.getBaseDir().findFileByRelativePath("static/site.css")));
    // Without app.yaml the helper has no roots, so the list is empty.
    assertEquals(List.of(), List.copyOf(helper.getRoots(ModuleManager.getInstance(project).getModules()[0])));
  }
}
