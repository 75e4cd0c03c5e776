package com.jetbrains.pythonpro.example;

import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Ref;
import com.intellij.platform.DirectoryProjectConfigurator;

import java.util.Arrays;
import java.util.List;

/**
 * The start: plays the IDE's part on the stand-in host. It loads the plug-in's descriptor (reporting any registered
 * class that fails to load), opens a project folder as the IDE does (one module on the folder, set up by the
 * registered directory configurators), and runs what the user names on it, printing what a user would see.
 * <p>
 * Usage: {@code HostExample <project folder> <what> [arguments]}, where what is
 * <ul>
 *   <li>{@code file <path>}: the file's type and language, its tokens with their highlighting keys, its PSI tree
 *   ({@link FileView}).</li>
 *   <li>{@code jupyter-remote <server/path>}: a Jupyter remote path as the remote file system keys it, and the
 *   listeners that follow VFS changes ({@link JupyterRemoteView}).</li>
 *   <li>{@code template-tools <path>}: a Django or Jinja2 template's file type and language, and its tokens with
 *   their highlighting keys ({@link TemplateTools}).</li>
 *   <li>{@code template-colors}, {@code template-settings}: the Django template colour page and smart-keys settings
 *   page ({@link TemplateTools}).</li>
 *   <li>{@code select <path> <line>:<column>}, {@code enter <path> <line>:<column>}, {@code emmet <path>
 *   <line>:<column>}: Extend Selection's steps from the caret, the text after Enter at the caret, the Emmet generators
 *   that expand there ({@link TemplateEditingView}).</li>
 *   <li>{@code debugserver [port]}: the Python Debug Server run configuration: its editor, then the server started in
 *   Debug, waiting on the port until a script connects ({@link DebugServerView}).</li>
 *   <li>{@code profile <script.py>}: the script run with the Profile executor: the run tab and its output, then the
 *   results editors' statistics rows and call trees ({@link ProfileRun}).</li>
 *   <li>{@code complete <path> <line>:<column> [interpreter]}: completion items at the caret ({@link CompletionView}).</li>
 *   <li>{@code structure <path>}: the structure view of a file ({@link StructureView}).</li>
 *   <li>{@code surround <path> <from line:column> <to line:column> [n]}: the surrounders offered on the selection,
 *   the n-th applied ({@link EditingView}).</li>
 *   <li>{@code live-template <path> <line>:<column> [interpreter]}: the live template at the caret expanded: contexts, macros,
 *   preprocessors ({@link LiveTemplateView}).</li>
 *   <li>{@code find-usages <path> <line>:<column> [interpreter]}: the find-usages provider, words scanner and
 *   reference-search executors on the element at the caret, and the references their word searches find
 *   ({@link FindUsagesView}).</li>
 *   <li>{@code xml-support <path>}: the XML extension, doctype, tags and their descriptors, the declarations of the
 *   prefixed tags' namespace prefixes and the tree-change preprocessors of a template's HTML ({@link XmlSupportView}).</li>
 *   <li>{@code live-preview <template> [interpreter]}: on a Django project folder, the Django template live preview
 *   opened while a Django server runs, and what its browser is asked to load ({@link LivePreviewView}).</li>
 *   <li>{@code open-in-browser <path> [interpreter]}: the URL providers of "Open in Browser" that handle the file, and
 *   their URLs (on a Django project folder, while its Django server runs) ({@link BrowserView}).</li>
 *   <li>{@code type <path> <line>:<column> [interpreter]}: the inferred type at the caret ({@link TypeView}).</li>
 *   <li>{@code module-members <path>}: members plug-ins add to a Python module ({@link ModuleMembersView}).</li>
 *   <li>{@code python-checks <path>}: the host's Python inspections and annotators that run in the file
 *   ({@link PythonChecksView}).</li>
 *   <li>{@code breakpoints <path>}: the lines line breakpoints can be put at ({@link BreakpointsView}).</li>
 *   <li>{@code add-interpreter <page> [fieldN=value ...]}: an "Add Python Interpreter" page (Vagrant, SSH ...) with
 *   the values typed in, and the SDK it makes ({@link AddInterpreterView}).</li>
 *   <li>{@code remote-sdk <ssh|deployment> <user@host:port> <interpreter> [sudo]}: a remote SDK's editor dialog, run
 *   target request, PTY/sudo adjustment and remote package-manager command; {@code remote-sdk wizard <user@host:port>}:
 *   the "Add SSH interpreter" wizard after Next ({@link RemoteSdkView}).</li>
 *   <li>{@code docker <docker|compose> <image|service> [watch] [run options]}: a Docker / Docker Compose interpreter's run target,
 *   package manager, process and console starts, run-configuration sections, and the interpreter watcher
 *   ({@link DockerView}).</li>
 *   <li>{@code navigate <path> <line>:<column> [interpreter]}: the declaration the reference at the caret goes to
 *   ({@link NavigationView}).</li>
 *   <li>{@code coverage [script] [interpreter]}: runs a Python script with coverage, prints its covered and missed
 *   lines, generates the HTML report and shows the coverage settings page ({@link CoverageView}).</li>
 *   <li>{@code analyze-types [file or folder] [interpreter]}: the "Analyze Type Parser" action on Python files
 *   ({@link AnalyzeTypesView}).</li>
 *   <li>{@code duplicates [python file]}: "Locate Duplicates" on a Python file and the Python settings page
 *   ({@link DuplicatesView}).</li>
 *   <li>{@code inspect <file> [fix] [interpreter]}: the local inspections registered for the file's language and the
 *   problems they report; with {@code fix}, the first problem's fix applied and the file printed ({@link InspectView}).</li>
 *   <li>{@code django-urls <urls.py>}: what the file-based indexes record of a urls.py (routes and their views) and
 *   the URL argument definitions of its path() routes ({@link DjangoUrlsView}).</li>
 *   <li>{@code django-insight <members|complete|references|intention|injected|type> <path> <line>:<column> [interpreter]}:
 *   Django code insight in a Django project folder (its module has the Django facet found on opening): the members providers' members of the class at the caret, completion, the
 *   references of the string at the caret, the intentions at the caret run on it, the languages injected into the
 *   string at the caret, the type at the caret ({@link DjangoInsightView}).</li>
 *   <li>{@code web2py <annotate|references|markers|type|braces|format|rename|tree|new> ...}: the web2py support in a
 *   project holding a web2py copy ({@link Web2PyView}).</li>
 *   <li>{@code python-console [interpreter]}: the Python console the registered console runner factory makes for the
 *   project as opened (a Django one on a Django project folder) ({@link DjangoConsoleView}).</li>
 *   <li>{@code endpoints [interpreter]}: the endpoints the registered providers find in the project (method, URL, view)
 *   and the URL resolvers; an interpreter given is the project's ({@link EndpointsView}).</li>
 *   <li>{@code new-project <flask|fastapi> <folder> [interpreter]}: a new Flask or FastAPI project made by the New
 *   Project wizard's template / module builder ({@link NewProjectView}).</li>
 *   <li>{@code web2py <annotate|references|markers> ...}: the web2py support in a project holding a web2py copy
 *   ({@link Web2PyView}).</li>
 *   <li>{@code flask-run [interpreter]}, {@code fastapi-run [interpreter]}: the Flask Server / FastAPI run
 *   configuration's editor, then the example app served on a loopback port, a page asked for, the server stopped
 *   and its output ({@link ServerRunView}).</li>
 *   <li>{@code bdd-run <behave|lettuce> [feature file or folder] [interpreter]}: the Behave / Lettuce run
 *   configuration's editor, its command line, then the features run and the run tab's output ({@link BddRunView}).</li>
 *   <li>{@code bdd-steps <feature file> [create]}: the feature's steps and the step definitions they resolve to, Find
 *   Usages of each step function, and with {@code create} the "create step definition" quick fix on unresolved steps
 *   ({@link BddStepsView}).</li>
 *   <li>{@code flask-settings}: the Flask settings page, its check box clicked and applied; {@code flask-console
 *   [interpreter]}: the Flask console's options ({@link FlaskView}). {@code complete} in example/project/flask_ext
 *   shows the flask.ext names.</li>
 *   <li>{@code annotate <path>}: the annotations the registered annotators make in the file ({@link AnnotateView}).</li>
 *   <li>{@code folding <path>}: the folding regions the registered folding builders give, with their placeholders
 *   ({@link FoldingView}).</li>
 *   <li>{@code typed <path> <line>:<column> <characters>}: the characters typed at the caret through the registered
 *   typed handlers, and the text around the caret afterwards ({@link TypedView}).</li>
 *   <li>{@code sci-settings}: the "Python Scientific" settings page; {@code plots [script] [interpreter] [interactive]}: a
 *   matplotlib script run, its plot received in the Plots tool window ({@link SciView}).</li>
 *   <li>{@code data-viewer [expression]}: the data viewer panel on a value of a Python frame, its toolbar actions
 *   ({@link DataViewerView}).</li>
 *   <li>{@code appengine refs <path of a .gql file>}: the GQL query's references, their targets among the model
 *   classes and their variants; {@code appengine inspect <path>}: {@code inspect} with the project's module;
 *   {@code appengine detect}: the facet the framework detectors offer; {@code appengine server [SDK folder]
 *   [interpreter]}: the App Engine server run configuration's editor, check and command line; {@code appengine diagram
 *   <folder>}: the model dependency diagram of its models.py; {@code appengine new <folder> [SDK folder] [library]}:
 *   "Add Framework Support" for App Engine and the files it scaffolds; {@code appengine appcfg <SDK folder>
 *   [command...]}, {@code appengine update <SDK folder>}: the appcfg.py console and the "update" action
 *   ({@link AppEngineView}).</li>
 *   <li>{@code django-live-templates}, {@code django-settings}, {@code django-facet}, {@code django-console},
 *   {@code django-create-template <views file> <template name>}, {@code django-open [interpreter]} (a Django project as
 *   the project folder, e.g. example/django_polls): the Django live templates, settings page, facet tab, console
 *   settings page, "Create template" dialog, the set-up made when the folder is opened;
 *   {@code django-structure [interpreter]}: the "Django Structure" tool window;
 *   {@code django-new-project <folder> [application] [interpreter]}: "Add Framework Support > Django" making a new
 *   Django project ({@link DjangoScreensView}).</li>
 *   <li>{@code pyramid <views file>} (a Pyramid project as the project folder): the template folders found on opening,
 *   the "Template" folder type, project detection, the view-to-template marks, the request type ({@link PyramidView}).</li>
 *   <li>{@code pyramid-project <folder> [template-language] [interpreter]}: New Project → Pyramid on the folder
 *   ({@link PyramidProjectView}).</li>
 *   <li>{@code django-server [js-debug] [interpreter]}, {@code django-tests [target] [interpreter]}: the Django Server / Django
 *   tests run configuration on a Django project folder (e.g. example/project/django_site): its editor, check and command line, then the server
 *   started and stopped, or the tests run, and the run tab's output ({@link DjangoServerView}, {@link DjangoTestsView}).</li>
 *   <li>{@code magic-literals <python file>}: the string literals the registered magic-literal extensions take for
 *   symbols ({@link MagicLiteralsView}); {@code django-databases [settings file]}: the data sources detected in the
 *   Django settings ({@link DjangoDatabasesView}); {@code django-markers <file>}: the gutter markers between views and
 *   templates ({@link DjangoMarkersView}).</li>
 *   <li>{@code django-manage [command...]}: "Run manage.py Task…" on a Django project folder: the commands read from
 *   manage.py and the command run in the console (default {@code check}), the run tab it opened ({@code test}) and the
 *   usage events logged ({@link DjangoManageView}).</li>
 * </ul>
 */
public final class HostExample {
  public static void main(String[] args) throws Exception {
    if (args.length < 2) {
      System.err.println("usage: HostExample <project folder> <what> [arguments]; the class comment lists what");
      System.exit(2);
    }
    List<String> problems = PluginDescriptorLoader.loadAll(HostExample.class.getClassLoader());
    System.out.println("descriptor loaded; classes that failed to load: " + problems.size());
    problems.forEach(p -> System.out.println("  FAILED " + p));

    Project project = open(args[0]);
    List<String> rest = Arrays.asList(args).subList(2, args.length);
    switch (args[1]) {
      case "file" -> FileView.show(project, rest);
      case "jupyter-remote" -> JupyterRemoteView.show(project, rest);
      case "template-tools" -> TemplateTools.show(project, rest);
      case "template-colors" -> TemplateTools.showColors();
      case "template-settings" -> TemplateTools.showSettings();
      case "select" -> TemplateEditingView.select(project, rest);
      case "enter" -> TemplateEditingView.enter(project, rest);
      case "emmet" -> TemplateEditingView.emmet(project, rest);
      case "debugserver" -> DebugServerView.show(project, rest);
      case "profile" -> ProfileRun.show(project, rest);
      case "complete" -> CompletionView.show(project, rest);
      case "structure" -> StructureView.show(project, rest);
      case "type" -> TypeView.show(project, rest);
      case "module-members" -> ModuleMembersView.show(project, rest);
      case "python-checks" -> PythonChecksView.show(project, rest);
      case "breakpoints" -> BreakpointsView.show(project, rest);
      case "add-interpreter" -> AddInterpreterView.show(project, rest);
      case "remote-sdk" -> RemoteSdkView.show(project, rest);
      case "wsl-sdk" -> WslSdkView.show(project, rest);
      case "docker" -> DockerView.show(project, rest);
      case "navigate" -> NavigationView.show(project, rest);
      case "coverage" -> CoverageView.show(project, rest);
      case "analyze-types" -> AnalyzeTypesView.show(project, rest);
      case "duplicates" -> DuplicatesView.show(project, rest);
      case "inspect" -> InspectView.show(project, rest);
      case "django-urls" -> DjangoUrlsView.show(project, rest);
      case "django-server" -> DjangoServerView.show(project, rest);
      case "django-tests" -> DjangoTestsView.show(project, rest);
      case "django-insight" -> DjangoInsightView.show(project, rest);
      case "magic-literals" -> MagicLiteralsView.show(project, rest);
      case "django-databases" -> DjangoDatabasesView.show(project, rest);
      case "django-markers" -> DjangoMarkersView.show(project, rest);
      case "python-console" -> DjangoConsoleView.show(project, rest);
      case "endpoints" -> EndpointsView.show(project, rest);
      case "new-project" -> NewProjectView.show(project, rest);
      case "web2py" -> Web2PyView.show(project, rest);
      case "flask-run" -> ServerRunView.flask(project, rest);
      case "fastapi-run" -> ServerRunView.fastApi(project, rest);
      case "bdd-run" -> BddRunView.show(project, rest);
      case "bdd-steps" -> BddStepsView.show(project, rest);
      case "flask-settings" -> FlaskView.settings(project, rest);
      case "flask-console" -> FlaskView.console(project, rest);
      case "annotate" -> AnnotateView.show(project, rest);
      case "folding" -> FoldingView.show(project, rest);
      case "typed" -> TypedView.show(project, rest);
      case "typing" -> EditingView.type(project, rest);
      case "format" -> EditingView.format(project, rest);
      case "surround" -> EditingView.surround(project, rest);
      case "live-template" -> LiveTemplateView.show(project, rest);
      case "find-usages" -> FindUsagesView.show(project, rest);
      case "xml-support" -> XmlSupportView.show(project, rest);
      case "open-in-browser" -> BrowserView.show(project, rest);
      case "live-preview" -> LivePreviewView.show(project, rest);
      case "pyramid-server" -> PyramidServerView.show(project, rest);
      case "sci-settings" -> SciView.settings(project, rest);
      case "plots" -> SciView.plots(project, rest);
      case "data-viewer" -> DataViewerView.show(project, rest);
      case "appengine" -> AppEngineView.show(project, rest);
      case "pyramid" -> PyramidView.show(project, rest);
      case "pyramid-project" -> PyramidProjectView.show(project, rest);
      case "django-live-templates" -> DjangoScreensView.liveTemplates(project, rest);
      case "django-settings" -> DjangoScreensView.settings(project, rest);
      case "django-facet" -> DjangoScreensView.facet(project, rest);
      case "django-console" -> DjangoScreensView.console(project, rest);
      case "django-create-template" -> DjangoScreensView.createTemplate(project, rest);
      case "django-open" -> DjangoScreensView.opened(project, rest);
      case "django-new-project" -> DjangoScreensView.newProject(project, rest);
      case "django-structure" -> DjangoScreensView.structure(project, rest);
      case "django-manage" -> DjangoManageView.show(project, rest);
      default -> {
        System.err.println("unknown: " + args[1]);
        System.exit(2);
      }
    }
  }

  /**
   * The host's part in opening a folder: a project with one module whose content root is the folder, set up by the
   * registered directory configurators (the template folders and language, the Django facet and library).
   */
  static Project open(String folder) {
    if (!new java.io.File(folder).isDirectory()) {
      System.err.println("no such folder: " + folder);
      System.exit(1);
    }
    Project project = ProjectManager.getInstance().loadAndOpenProject(folder);
    Module module = ModuleManager.getInstance(project).getModules()[0];
    for (DirectoryProjectConfigurator configurator :
      ExtensionPointName.<DirectoryProjectConfigurator>create("com.intellij.directoryProjectConfigurator").getExtensionList()) {
      configurator.configureProject(project, project.getBaseDir(), new Ref<>(module));
    }
    return project;
  }
}
