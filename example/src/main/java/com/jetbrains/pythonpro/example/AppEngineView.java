/*
 * Runs the appengine subcommands against a project and prints what each one finds to standard
 * output. Before dispatching, show prepares the given project: it sets an interpreter if none is
 * set, and it adds an App Engine facet to the first module, rooted at appengine/ under the project
 * base. The "new" subcommand skips that preparation because it creates and opens a project of its
 * own. The server and appcfg helpers overwrite the SDK folder held in the facet's configuration
 * before they build anything from it. The refs, detect and component helpers walk their trees
 * depth-first through small recursive methods.
 */
package com.jetbrains.pythonpro.example;

import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.diagram.BaseDiagramProvider;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramProvider;
import com.intellij.framework.detection.FacetBasedFrameworkDetector;
import com.intellij.ide.util.frameworkSupport.FrameworkSupportConfigurable;
import com.intellij.ide.util.frameworkSupport.FrameworkSupportModelBase;
import com.intellij.ide.util.frameworkSupport.FrameworkSupportProvider;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.jetbrains.python.module.PythonModuleBuilder;
import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.jetbrains.commandInterface.command.Command;
import com.jetbrains.commandInterface.console.CommandConsole;
import com.jetbrains.commandInterface.console.CommandLineConsoleApiKt;
import java.util.stream.Collectors;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.appengine.facet.AppEngineFacet;
import com.jetbrains.appengine.facet.AppEngineFacetConfiguration;
import com.jetbrains.appengine.facet.AppEngineFacetType;
import com.jetbrains.appengine.run.AppEngineServerRunCommandLineState;
import com.jetbrains.appengine.run.AppEngineServerRunConfiguration;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.run.PythonRunner;
import com.jetbrains.python.sdk.PythonSdkType;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * {@code appengine refs <path of a .gql file>}: each reference in the GQL query (entity kind, properties), what it
 * resolves to among the project's model classes and its completion variants. {@code appengine inspect <path>}: the
 * generic {@code inspect} in the project's App Engine module (the query-index inspection needs the module).
 * The module gets an App Engine facet on example/project/appengine. {@code appengine detect}: what the registered
 * framework detectors offer for the project's files (app.yaml: the facet on its folder). {@code appengine server
 * [SDK folder] [interpreter]}: the "App Engine server" run configuration on the facet with that SDK folder: its
 * editor, its check, the dev_appserver.py command line it builds, and (where the SDK folder holds dev_appserver.py)
 * the server run for a few seconds with its output. {@code appengine diagram <folder>}: the "Model Dependency" diagram
 * of the folder's models.py: its edges, its nodes and their fields. {@code appengine new <folder> [SDK folder]
 * [None|Django|Flask]}: "Add Framework Support > Google App Engine" on that folder, then the facet and the files.
 * {@code appengine appcfg <SDK folder> [command...]}: "Run appcfg.py…" with that SDK folder: the console, the appcfg
 * commands it lists and the command given run in it. {@code appengine update <SDK folder>}: the "update" action: the
 * console and the output of appcfg.py update on the facet's project root.
 */
final class AppEngineView {
  private AppEngineView() {
  }

  static void show(Project project, List<String> args) throws Exception {
    // An empty argument list fails here with an IndexOutOfBoundsException, since the subcommand is
    // read before anything else.
    if (args.get(0).equals("new")) {
      newProject(args.subList(1, args.size()));
      return;
    }
    // an App Engine project has a Python interpreter
    if (ProjectRootManager.getInstance(project).getProjectSdk() == null) {
      // The SDK is set only when none exists, so an interpreter the project already has is kept.
      // "python3" here is a bare name, while newProject and server use /usr/bin/python3.
      ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "python3", null));
    }
    // Only the first module is used; a project without modules fails here.
    Module module = ModuleManager.getInstance(project).getModules()[0];
    // The facet is created once per module. Later runs keep its existing project root and SDK
    // folder. For example, base /p gives root /p/appengine.
    if (AppEngineFacet.getInstance(module) == null) {
      AppEngineFacetConfiguration configuration = new AppEngineFacetConfiguration();
      configuration.setProjectRoot(new File(project.getBasePath(), "appengine").getPath());
      AppEngineFacetType.createAppEngineFacet(module, configuration);
    }
    // refs and diagram read args.get(1) and throw if it is absent. The other cases pass on the
    // remaining arguments, which may be empty.
    switch (args.get(0)) {
      case "refs" -> refs(project, args.get(1));
      case "detect" -> detect(project);
      case "server" -> server(project, module, args.subList(1, args.size()));
      case "diagram" -> diagram(project, module, args.get(1));
      case "inspect" -> InspectView.show(project, args.subList(1, args.size()));
      // appcfg and update share one helper; only the registered action id differs.
      case "appcfg" -> appcfg(project, module, "AppEngine.RunAppcfg", args.subList(1, args.size()));
      case "update" -> appcfg(project, module, "AppEngine.UpdateApp", args.subList(1, args.size()));
      default -> System.out.println("unknown: " + args.get(0));
    }
  }

  /** "Add Framework Support > Google App Engine" on a new folder: the wizard page filled in, then the files it writes. */
  private static void newProject(List<String> args) throws Exception {
    // createDirectories also succeeds on an existing folder. Files already there are then listed
    // along with the new ones at the end.
    Path folder = Files.createDirectories(Path.of(args.get(0)).toAbsolutePath());
    Project project = ProjectManager.getInstance().loadAndOpenProject(folder.toString());
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "/usr/bin/python3", null));
    Module module = ModuleManager.getInstance(project).getModules()[0];
    PythonModuleBuilder builder = new PythonModuleBuilder();
    builder.setName(folder.getFileName().toString());
    builder.setContentEntryPath(folder.toString());
    // The builder gets its own SDK object. The module's root model below takes builder.getSdk(),
    // not the project SDK set just above.
    builder.setSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "/usr/bin/python3", null));
    FrameworkSupportModelBase model = new FrameworkSupportModelBase(project, builder);
    // orElseThrow raises NoSuchElementException when no provider with this id is registered.
    FrameworkSupportProvider provider = FrameworkSupportProvider.EXTENSION_POINT.getExtensionList().stream()
      .filter(p -> p.getId().equals("facet:google-appengine-python")).findFirst().orElseThrow();
    FrameworkSupportConfigurable configurable = provider.createConfigurable(model);
    List<Component> components = new ArrayList<>();
    // The wizard page is flattened parent-first, depth-first, so "the first text field" and "the
    // first combo box" below mean first in that order.
    components(configurable.getComponent(), components);
    // The SDK folder argument is made absolute against the working directory and typed into the
    // first text field.
    if (args.size() > 1) ((JTextField)components.stream().filter(JTextField.class::isInstance).findFirst().orElseThrow())
      .setText(Path.of(args.get(1)).toAbsolutePath().toString());
    // The framework name is passed as a plain string. On a non-editable combo box with no equal
    // item, Swing leaves the selection unchanged.
    if (args.size() > 2) ((JComboBox<?>)components.stream().filter(JComboBox.class::isInstance).findFirst().orElseThrow())
      .setSelectedItem(args.get(2));
    Screens.show("Add Frameworks Support: " + provider.getTitle(), configurable.getComponent());
    ModifiableRootModel rootModel = ModuleRootManager.getInstance(module).getModifiableModel();
    rootModel.setSdk(builder.getSdk());
    // addSupport receives the module's modifiable root model with the builder's SDK already set on
    // it.
    configurable.addSupport(module, rootModel, null);
    // Relies on addSupport having added the facet to the module; otherwise getInstance gives null
    // here.
    System.out.println("facet: " + AppEngineFacet.getInstance(module).getName() + ", SDK folder "
                       + AppEngineFacet.getInstance(module).getConfiguration().getSdkFolder());
    // The stream is closed by try-with-resources. sorted() puts a folder before its contents (e.g.
    // "static/" before "static/x"), and folders get a trailing slash.
    try (Stream<Path> files = Files.walk(folder)) {
      files.filter(p -> !p.equals(folder)).sorted()
        .forEach(p -> System.out.println("  " + folder.relativize(p) + (Files.isDirectory(p) ? "/" : "")));
    }
  }

  private static void components(Component c, List<Component> result) {
    result.add(c);
    if (c instanceof Container container) for (Component child : container.getComponents()) components(child, result);
  }

  /**
   * Gathers every non-folder file under the base, then asks each facet-based detector once with
   * the whole list. A null result prints "nothing detected", and an App Engine configuration also
   * prints its project root folder.
   */
  private static void detect(Project project) {
    List<VirtualFile> files = new ArrayList<>();
    collect(project.getBaseDir(), files);
    for (FacetBasedFrameworkDetector<?, ?> detector : FacetBasedFrameworkDetector.EP_NAME.getExtensionList()) {
      Object configuration = detector.detect(project, files);
      System.out.println(detector.getDetectorId() + ": " + (configuration == null ? "nothing detected"
        : detector.getFacetType().getPresentableName() + " facet offered"
          + (configuration instanceof AppEngineFacetConfiguration c ? " on " + c.getProjectRootFolderFile().getPath() : "")));
    }
  }

  @SuppressWarnings("unchecked")
  private static void diagram(Project project, Module module, String folder) {
    BaseDiagramProvider<PyClass> provider = (BaseDiagramProvider<PyClass>)DiagramProvider.findByID("AppEngineModelDependency");
    VirtualFile file = project.getBaseDir().findFileByRelativePath(folder);
    if (file == null || !file.isDirectory()) {
      System.out.println("no such folder: " + folder);
      return;
    }
    PsiDirectory directory = PsiManager.getInstance(project).findDirectory(file);
    // The data context answers only the PSI element key (the folder) and the module key; every
    // other key gets null.
    DataContext context = id -> CommonDataKeys.PSI_ELEMENT.is(id) ? directory : LangDataKeys.MODULE.is(id) ? module : null;
    // The element manager picks the diagram's root class from that context; its title names the
    // diagram in the first printed line.
    PyClass root = provider.getElementManager().findInDataContext(context);
    System.out.println(provider.getPresentableName() + " of " + provider.getElementManager().getElementTitle(root));
    DiagramDataModel<PyClass> model = provider.createDataModel(project, root, null, null);
    // All edges are printed first, as source and target class names plus the relationship. Then
    // each node is printed with the items its element manager lists, as name and type.
    for (DiagramEdge<PyClass> edge : model.getEdges()) {
      System.out.println("edge: " + edge.getSource().getIdentifyingElement().getName() + " -> "
                         + edge.getTarget().getIdentifyingElement().getName() + " (" + edge.getRelationship() + ")");
    }
    for (DiagramNode<PyClass> node : model.getNodes()) {
      System.out.println("node: " + provider.getElementManager().getItemName(node.getIdentifyingElement(), null));
      for (Object item : provider.getElementManager().getNodeItems(node.getIdentifyingElement())) {
        System.out.println("  " + provider.getElementManager().getItemName(item, null) + ": " + provider.getElementManager().getItemType(item));
      }
    }
  }

  /**
   * Only files are added; folders are descended into but not listed themselves.
   */
  private static void collect(VirtualFile folder, List<VirtualFile> files) {
    for (VirtualFile child : folder.getChildren()) {
      if (child.isDirectory()) collect(child, files);
      else files.add(child);
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static void server(Project project, Module module, List<String> args) throws Exception {
    // Without arguments, the SDK folder is the empty string and the interpreter is
    // /usr/bin/python3. The empty folder still goes into the facet, so the editor, check and
    // command line reflect it.
    String sdk = args.isEmpty() ? "" : new File(args.get(0)).getAbsolutePath();
    String interpreter = args.size() > 1 ? args.get(1) : "/usr/bin/python3";
    AppEngineFacet.getConfig(module).setSdkFolder(sdk);
    // The configuration type is found by id among all registered types, and the first factory's
    // template configuration is used.
    ConfigurationType type = new ExtensionPointName<ConfigurationType>("com.intellij.configurationType").getExtensionList().stream()
      .filter(t -> t.getId().equals("Python.AppEngineServer")).findFirst().orElseThrow();
    AppEngineServerRunConfiguration configuration =
      (AppEngineServerRunConfiguration)type.getConfigurationFactories()[0].createTemplateConfiguration(project);
    System.out.println("configuration type: " + type.getDisplayName());
    configuration.setModule(module);
    configuration.setSdkHome(interpreter);
    // Binding port 0 lets the system pick a free port. The socket is closed before the server
    // starts, so the port is only known to be free at that moment.
    try (ServerSocket socket = new ServerSocket(0)) {
      configuration.setPort(socket.getLocalPort());
    }
    SettingsEditor editor = configuration.getConfigurationEditor();
    // resetFrom loads the configuration's values into the editor before its component is shown.
    editor.resetFrom(configuration);
    Screens.show("Run/Debug Configuration: " + type.getDisplayName(), editor.getComponent());
    // A failed check is only printed, so the command line below is still built for a configuration
    // that did not pass.
    try {
      configuration.checkConfiguration();
      System.out.println("configuration checked: OK");
    }
    catch (RuntimeConfigurationException e) {
      System.out.println("configuration check: " + e.getMessage());
    }
    PythonRunner runner = new PythonRunner();
    ExecutionEnvironment environment = new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), runner, configuration, project);
    AppEngineServerRunCommandLineState state =
      (AppEngineServerRunCommandLineState)configuration.getState(DefaultRunExecutor.getRunExecutorInstance(), environment);
    System.out.println("command line: " + state.generateCommandLine().getCommandLineString());
    // Only the presence of dev_appserver.py in the SDK folder decides whether the server actually
    // runs.
    if (!new File(sdk, "dev_appserver.py").isFile()) {
      System.out.println("no dev_appserver.py in the SDK folder '" + sdk + "': the server is not started");
      return;
    }
    runner.execute(environment);
    List<RunContentDescriptor> descriptors = RunContentManager.getInstance(project).getAllDescriptors();
    // The newest run tab is taken as the last descriptor, on the assumption that execute appended
    // it last.
    RunContentDescriptor descriptor = descriptors.get(descriptors.size() - 1);
    // Polls at most 50 times at 100 ms, about five seconds, stopping early if the process ends. It
    // is then destroyed and awaited for up to 5000 ms.
    for (int i = 0; i < 50 && !descriptor.getProcessHandler().isProcessTerminated(); i++) Thread.sleep(100);
    descriptor.getProcessHandler().destroyProcess();
    descriptor.getProcessHandler().waitFor(5000);
    System.out.println("run tab output:");
    // indent(2) prefixes each line with two spaces and ends the text with a newline, hence print
    // rather than println.
    System.out.print(((ConsoleViewImpl)descriptor.getExecutionConsole()).getText().indent(2));
  }

  /**
   * The registered action ("Run appcfg.py…" or "update") on the module, its facet's SDK folder set to the one given: the
   * appcfg.py console it opens, the commands listed there and its output; the command line given after the SDK
   * folder is run in the console.
   */
  private static void appcfg(Project project, Module module, String actionId, List<String> args) {
    // The first argument, made absolute, becomes the facet's SDK folder; with no arguments it is
    // the empty string.
    AppEngineFacet.getConfig(module).setSdkFolder(args.isEmpty() ? "" : new File(args.get(0)).getAbsolutePath());
    AnAction action = ActionManager.getInstance().getAction(actionId);
    AnActionEvent event = AnActionEvent.createFromDataContext("MainMenu", new Presentation(), dataId ->
      CommonDataKeys.PROJECT.getName().equals(dataId) ? project : PlatformCoreDataKeys.MODULE.getName().equals(dataId) ? module : null);
    action.update(event);
    // The enabled state is only printed; actionPerformed runs whether or not the action is
    // enabled.
    System.out.println(actionId + ": " + (event.getPresentation().isEnabled() ? "enabled" : "disabled"));
    action.actionPerformed(event);
    // The console is taken as the last one opened, so this relies on the action having opened it
    // by the time actionPerformed returns.
    CommandConsole console = CommandLineConsoleApiKt.getLastOpened();
    System.out.println("console: " + console.getTitle());
    System.out.println("commands: " + console.getCommandsInfo().getCommands().stream().map(Command::getName).collect(Collectors.joining(" ")));
    // The text before the command is kept so that only the command's output is printed below, by
    // cutting that length off the later text.
    String before = console.getText();
    System.out.print(before.indent(2));
    if (args.size() > 1) {
      // Arguments after the SDK folder are joined with single spaces, e.g. [sdk, "update", "."]
      // gives "update .".
      String line = String.join(" ", args.subList(1, args.size()));
      System.out.println("> " + line);
      console.execute(line, null);
      System.out.print(console.getText().substring(before.length()).indent(2));
    }
  }

  private static void refs(Project project, String path) {
    // The path is resolved relative to the project's base folder.
    PsiFile file = PsiManager.getInstance(project).findFile(project.getBaseDir().findFileByRelativePath(path));
    printRefs(file);
  }

  /**
   * Visits elements depth-first, printing an element's own reference before its children's. Only
   * the single reference from getReference is checked per element, and a resolved target is shown
   * as its file name and the first line of its text.
   */
  private static void printRefs(PsiElement element) {
    PsiReference reference = element.getReference();
    if (reference != null) {
      PsiElement target = reference.resolve();
      System.out.println(reference.getClass().getSimpleName() + " '" + reference.getCanonicalText() + "' -> "
                         + (target == null ? "nothing" : target.getContainingFile().getName() + ": " + target.getText()
                                                                   .lines().findFirst().orElse(""))
                         + "; variants " + Arrays.toString(reference.getVariants()));
    }
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) printRefs(child);
  }
}
