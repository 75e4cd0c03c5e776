package com.jetbrains.pythonpro.example;

import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.codeInsight.template.impl.TemplateSettings;
import com.intellij.facet.FacetConfiguration;
import com.intellij.facet.FacetType;
import com.intellij.facet.ui.FacetEditorContext;
import com.intellij.facet.ui.FacetEditorTab;
import com.intellij.facet.ui.FacetValidatorsManager;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.facet.ui.FacetBasedFrameworkSupportProvider;
import com.intellij.ide.util.frameworkSupport.FrameworkSupportConfigurable;
import com.intellij.ide.util.frameworkSupport.FrameworkSupportModelBase;
import com.intellij.ide.util.frameworkSupport.FrameworkSupportProvider;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.jetbrains.django.structure.ui.DjangoStructureView;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.ProjectRootManager;
import com.jetbrains.django.facet.DjangoFacetConfiguration;
import com.jetbrains.python.module.PythonModuleBuilder;
import com.jetbrains.python.run.PyRunConfigurationFactory;
import com.jetbrains.python.run.PyRunConfigurationFactoryEx;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.python.templateLanguages.TemplatesService;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.ui.CreateTemplateDialog;
import com.jetbrains.django.ui.DjangoTemplateFileFactory;
import com.jetbrains.python.console.PyConsoleOptions;
import com.jetbrains.python.console.PyConsoleOptionsProvider;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The Django screens, on a Django project folder (example/django_polls, made with {@code django-admin startproject}
 * and {@code manage.py startapp polls}):
 * {@code django-live-templates}: the live templates of the registered providers' template sets.
 * {@code django-settings}: the per-module "Django" settings page made from its registration and reset from the
 * module's facet, "Do not use Django test runner" clicked and applied.
 * {@code django-facet}: the Django facet's settings tab, made by the registered facet type's configuration.
 * {@code django-console}: the Django console's settings page (the registered options provider's settings).
 * {@code django-create-template <views file> <template name>}: the "Create template" dialog of a view's quick fix
 * with the name typed in and validated by the dialog (its message printed if it refuses), then the template made in the
 * chosen templates root as the quick fix does after OK, where it stays (run it on a copy of the project).
 * {@code django-open [interpreter]}: the registered directory configurators run as when the folder is opened: the
 * Django facet they make (project root, settings, manage script), the template language and folders, the libraries
 * and run configurations made.
 * {@code django-new-project <folder> [application] [interpreter]}: "Add Framework Support > Django" on a new module in
 * the folder: the registered framework-support provider's screen (filled from the module name), then the support
 * added: the interpreter (default /usr/bin/python3, which needs Debian's python3-django) runs the project creator
 * helper ({@code django-admin startproject}) and {@code manage.py startapp}, INSTALLED_APPS and the templates folder
 * are patched, the facet and a server run configuration are made; the files made are listed.
 * {@code django-structure [interpreter]}: the "Django Structure" tool window made from its registration: the tree of
 * the project's applications with their models, admin classes and views, and the context menu of its first node.
 * The settings, facet, console, create-template and structure commands open the folder as {@code django-open} does
 * first.
 */
final class DjangoScreensView {
  private DjangoScreensView() {
  }

  /**
   * The project and the arguments are not used. Every template in the settings is listed, one per
   * line.
   */
  static void liveTemplates(Project project, List<String> args) {
    for (TemplateImpl template : TemplateSettings.getInstance().getTemplates()) {
      // Newlines are escaped so each template stays on one output line.
      System.out.println(template.getGroupName() + " " + template.getKey() + " (" + template.getDescription() + ", contexts " +
                         template.getContexts() + ", variables " + template.getVariables() + "): " +
                         template.getString().replace("\n", "\\n"));
    }
  }

  static void settings(Project project, List<String> args) throws Exception {
    open(project, "/usr/bin/python3");
    // Only the first module is used.
    Module module = ModuleManager.getInstance(project).getModules()[0];
    // The page is made from its registration, found by id. If it is not registered, orElseThrow
    // ends the command.
    Configurable page = new ExtensionPointName<Configurable>("com.intellij.projectConfigurable").getRegistrations().stream()
      .filter(r -> "com.jetbrains.django.DjangoModulesConfigurable".equals(r.getAttribute("id"))).findFirst().orElseThrow()
      .createInstance(project);
    JComponent component = page.createComponent();
    // The component is created first so that reset fills its controls from the facet.
    page.reset();
    // Buttons are found by their exact label. A changed label gives null.
    System.out.println("Django support enabled: " + button(component, "Enable Django Support").isSelected());
    AbstractButton testRunner = button(component, "Do not use Django test runner");
    // A click flips the box rather than setting it, so the result depends on the facet's earlier
    // value.
    testRunner.doClick();
    System.out.println("modified after a click on \"" + testRunner.getText() + "\": " + page.isModified());
    Screens.show("Settings: " + page.getDisplayName(), component);
    page.apply();
    // The facet is read after apply, so it shows what Apply wrote. It is null when Django support
    // is off.
    DjangoFacet facet = DjangoFacet.getInstance(module);
    System.out.println(facet == null ? "after Apply: no Django facet (Django support is off)"
                       : "after Apply, the facet does not use the Django test runner: " + facet.getConfiguration().doNotUseTestRunner());
  }

  /** The folder opened as a project (the registered directory configurators set it up on opening), with the interpreter. */
  static void open(Project project, String interpreter) {
    // Only the project SDK is set here. It is named "Python" and has the interpreter path as its
    // home.
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), interpreter, null));
  }

  static void opened(Project project, List<String> args) {
    open(project, args.isEmpty() ? "/usr/bin/python3" : args.get(0));
    describe(project);
  }

  private static void describe(Project project) {
    Module module = ModuleManager.getInstance(project).getModules()[0];
    // The trailing slash makes the replacements below print paths relative to the project. For
    // example, /p/mysite/manage.py is printed as mysite/manage.py. Paths outside the project stay
    // absolute.
    String base = project.getBasePath() + "/";
    DjangoFacet facet = DjangoFacet.getInstance(module);
    if (facet == null) {
      System.out.println("Django facet: none");
    }
    else {
      DjangoFacetConfiguration configuration = facet.getConfiguration();
      // String.valueOf prints "null" for a path that is not set.
      System.out.println("Django facet: project root " + String.valueOf(configuration.getProjectRootPath()).replace(base, "") + ", settings " +
                         configuration.getSettingsFilePath() + ", manage script " + String.valueOf(configuration.getManageFilePath()).replace(base, ""));
    }
    TemplatesService templates = TemplatesService.getInstance(module);
    System.out.println("template language " + templates.getTemplateLanguage() + ", template folders " +
                       templates.getTemplateFolders().stream().map(f -> f.getPath().replace(base, "")).toList());
    for (OrderEntry entry : ModuleRootManager.getInstance(module).getOrderEntries()) {
      if (entry instanceof LibraryOrderEntry library) {
        System.out.println("library " + library.getLibraryName() + ": " + List.of(library.getLibrary().getUrls(OrderRootType.CLASSES)));
      }
    }
    // This needs the run configuration factory to be a PyRunConfigurationFactoryEx. It lists the
    // configurations made through it.
    for (RunConfiguration configuration : ((PyRunConfigurationFactoryEx)PyRunConfigurationFactory.getInstance()).getCreatedConfigurations()) {
      System.out.println("run configuration: " + configuration.getName() + " (" + configuration.getClass().getSimpleName() + ")");
    }
  }

  /**
   * The project passed in is not used. The folder is opened as a project of its own.
   */
  static void newProject(Project ignored, List<String> args) throws Exception {
    // createDirectories does not fail when the folder already exists.
    Path folder = Files.createDirectories(Path.of(args.get(0)).toAbsolutePath());
    String interpreter = args.size() > 2 ? args.get(2) : "/usr/bin/python3";
    Project project = ProjectManager.getInstance().loadAndOpenProject(folder.toString());
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), interpreter, null));
    Module module = ModuleManager.getInstance(project).getModules()[0];
    PythonModuleBuilder builder = new PythonModuleBuilder();
    builder.setName(folder.getFileName().toString());
    builder.setContentEntryPath(folder.toString());
    // The builder gets its own SDK object, with the same name and home as the project SDK.
    builder.setSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), interpreter, null));
    FrameworkSupportModelBase model = new FrameworkSupportModelBase(project, builder);
    FrameworkSupportProvider provider = FrameworkSupportProvider.EXTENSION_POINT.getExtensionList().stream()
      .filter(p -> p.getId().equals("facet:django")).findFirst().orElseThrow();
    FrameworkSupportConfigurable configurable = provider.createConfigurable(model);
    // The component is enabled before the fields are filled, as a tick in the screen would do.
    model.setFrameworkComponentEnabled(provider, true);
    // Only JTextField instances count here, depth-first. Index 1 is the second one, which gets the
    // application name.
    if (args.size() > 1) textFields(configurable.getComponent()).get(1).setText(args.get(1));
    Screens.show("Add Frameworks Support: " + provider.getTitle(), configurable.getComponent());
    com.intellij.openapi.roots.ModifiableRootModel rootModel = ModuleRootManager.getInstance(module).getModifiableModel();
    // The module's root model gets the builder's SDK before support is added. It is committed
    // afterwards, inside a write action.
    rootModel.setSdk(builder.getSdk());
    configurable.addSupport(module, rootModel, null);
    com.intellij.openapi.application.ApplicationManager.getApplication().runWriteAction(rootModel::commit);
    // __pycache__ entries are left out. The paths are sorted for a stable listing, and directories
    // end in "/".
    try (Stream<Path> files = Files.walk(folder)) {
      files.filter(p -> !p.equals(folder) && !p.toString().contains("__pycache__")).sorted()
        .forEach(p -> System.out.println("  " + folder.relativize(p) + (Files.isDirectory(p) ? "/" : "")));
    }
    describe(project);
    Path settings;
    try (Stream<Path> files = Files.walk(folder)) {
      // Only the first settings.py the walk meets is used.
      settings = files.filter(p -> p.getFileName().toString().equals("settings.py")).findFirst().orElse(null);
    }
    if (settings == null) {   // the creation failed (the plug-in logs why)
      System.out.println("no settings.py was made");
      return;
    }
    String text = Files.readString(settings);
    // This prints from INSTALLED_APPS up to and including the first "]" after it. For example, it
    // prints INSTALLED_APPS = ['polls', ...].
    System.out.println(folder.relativize(settings) + ": " + text.substring(text.indexOf("INSTALLED_APPS"), text.indexOf("]", text.indexOf("INSTALLED_APPS")) + 1));
    // This prints from the first 'DIRS' key, single-quoted, to the end of its line.
    String templatesText = text.substring(text.indexOf("'DIRS'"));
    System.out.println("  TEMPLATES " + templatesText.substring(0, templatesText.indexOf('\n')));
  }

  /**
   * Unlike DebugServerView.textFields, this counts only JTextField instances, so the indices
   * differ.
   */
  private static List<JTextField> textFields(Component c) {
    List<JTextField> result = new java.util.ArrayList<>();
    if (c instanceof JTextField field) result.add(field);
    else if (c instanceof Container container) for (Component child : container.getComponents()) result.addAll(textFields(child));
    return result;
  }

  static void facet(Project project, List<String> args) throws Exception {
    open(project, "/usr/bin/python3");
    Module module = ModuleManager.getInstance(project).getModules()[0];
    // The facet is expected to exist after opening.
    FacetConfiguration configuration = DjangoFacet.getInstance(module).getConfiguration();
    FacetEditorContext context = new FacetEditorContext() {
      @Override public Project getProject() { return project; }

      @Override public Module getModule() { return module; }
    };
    // The validators manager does nothing when validation is asked for.
    FacetValidatorsManager validators = () -> { };
    FacetType<?, ?> type = FacetType.EP_NAME.getExtensionList().stream().filter(t -> t.getStringId().equals("django")).findFirst().orElseThrow();
    System.out.println("facet type: " + type.getPresentableName() + " (" + type.getStringId() + ")");
    for (FacetEditorTab tab : configuration.createEditorTabs(context, validators)) {
      JComponent component = tab.createComponent();
      // The component is created first so that reset fills it.
      tab.reset();
      Screens.show("Facet " + type.getPresentableName() + ": " + tab.getDisplayName(), component);
    }
  }

  static void console(Project project, List<String> args) throws Exception {
    open(project, "/usr/bin/python3");
    for (PyConsoleOptionsProvider provider : PyConsoleOptionsProvider.EP_NAME.getExtensionList()) {
      if (!provider.isApplicableTo(project)) continue;
      PyConsoleOptions.PyConsoleSettings settings = provider.getSettings(project);
      // The layout has one column and as many rows as there are components.
      JPanel page = new JPanel(new GridLayout(0, 1));
      page.add(new JLabel("Environment variables:"));
      // The environment variables are shown as the map's text.
      page.add(new JTextField(settings.getEnvs().toString()));
      page.add(new JLabel("Starting script:"));
      page.add(new JTextArea(settings.getCustomStartScript()));
      Screens.show("Settings: Console > " + provider.getName(), page);
    }
  }

  static void createTemplate(Project project, List<String> args) throws Exception {
    open(project, "/usr/bin/python3");
    // The views file is given relative to the project's base folder.
    PsiFile views = PsiManager.getInstance(project).findFile(project.getBaseDir().findFileByRelativePath(args.get(0)));
    CreateTemplateDialog dialog = new CreateTemplateDialog(project, views);
    dialog.setTemplateName(args.get(1));
    System.out.println("templates roots offered: " + dialog.getTemplateFolderList());
    // When the dialog offers no templates root, the project's "templates" folder is typed into the
    // root field.
    if (dialog.getTemplateFolderList().isEmpty()) {
      TextFieldWithBrowseButton root = field(dialog.getContentPanel());
      root.setText(project.getBaseDir().findChild("templates").getPath());
    }
    // A value already set for the property is kept. Otherwise the dialog closes after 1000 ms.
    if (System.getProperty("stub.dialog.autoclose.ms") == null) System.setProperty("stub.dialog.autoclose.ms", "1000");
    dialog.show();   // fills the templates roots; closed after a moment (where there is no display, not shown)
    Screens.show(dialog.getTitle(), dialog.getContentPanel());
    if (dialog.getErrorText() != null) {   // the dialog's validation: OK does not close it
      System.out.println("dialog says: " + dialog.getErrorText() + "; no template made");
      return;
    }
    DjangoTemplateFileFactory factory = dialog.getTemplateFileFactory();
    String name = dialog.getTemplateName();
    // This is the root chosen in the dialog, where the template is made.
    PsiDirectory root = dialog.getTemplatesFolder();
    System.out.println("template name valid: " + factory.isValid(name) + ", exists: " + factory.exists(root, name));
    PsiFile created = factory.createTemplate(root, name);   // what the quick fix does after OK
    Path file = created.getVirtualFile().toNioPath();
    System.out.println("created: " + project.getBaseDir().toNioPath().relativize(file) + ", exists now: " + factory.exists(root, name));
  }

  static void structure(Project project, List<String> args) throws Exception {
    open(project, args.isEmpty() ? "/usr/bin/python3" : args.get(0));
    ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Django Structure");
    System.out.println("tool window " + toolWindow.getId() + " (" + toolWindow.getStripeTitle() + ")");
    // The tool window's first content is expected to be the Django Structure view.
    DjangoStructureView view = (DjangoStructureView)toolWindow.getContentManager().getContents()[0].getComponent();
    JTree tree = view.getTree();
    // Only visible rows are listed, so children of collapsed nodes are left out. Each level is
    // indented by two spaces.
    for (int row = 0; row < tree.getRowCount(); row++) {
      TreePath path = tree.getPathForRow(row);
      AbstractTreeNode<?> node = (AbstractTreeNode<?>)((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
      StringBuilder text = new StringBuilder();
      node.getPresentation().getColoredText().forEach(fragment -> text.append(fragment.getText()));
      System.out.println("  ".repeat(path.getPathCount() - 1) + text);
    }
    if (tree.getRowCount() > 0) {
      // The first row is selected first so that the view's data answers for the first node when
      // the menu is built.
      tree.setSelectionRow(0);
      AnAction[] menu = ((ActionGroup)ActionManager.getInstance().getAction("Django.Structure.ContextMenu"))
        .getChildren(AnActionEvent.createFromDataContext("DjangoStructure", new Presentation(), view::getData));
      for (AnAction action : menu) {
        String text = action.getTemplatePresentation().getText();
        // A nested group is opened one level deep, with a null event.
        if (action instanceof ActionGroup group) {
          for (AnAction child : group.getChildren(null)) text += " > " + child.getTemplatePresentation().getText();
        }
        System.out.println("context menu of the first node: " + text);
      }
    }
    Screens.show("Tool window: " + toolWindow.getId(), toolWindow.getComponent());
  }

  /**
   * The search is depth-first. It returns the first button whose text matches exactly, or null.
   */
  private static AbstractButton button(Component c, String text) {
    if (c instanceof AbstractButton button && text.equals(button.getText())) return button;
    if (c instanceof Container container) {
      for (Component child : container.getComponents()) {
        AbstractButton found = button(child, text);
        if (found != null) return found;
      }
    }
    return null;
  }

  /**
   * The search is depth-first. It returns the first field found, or null.
   */
  private static TextFieldWithBrowseButton field(Component c) {
    if (c instanceof TextFieldWithBrowseButton field) return field;
    if (c instanceof Container container) {
      for (Component child : container.getComponents()) {
        TextFieldWithBrowseButton found = field(child);
        if (found != null) return found;
      }
    }
    return null;
  }
}
