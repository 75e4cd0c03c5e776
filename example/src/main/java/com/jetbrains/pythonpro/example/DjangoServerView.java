package com.jetbrains.pythonpro.example;

import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.javascript.debugger.breakpoints.JavaScriptTemplateLanguageHandler;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.run.DjangoServerRunCommandLineState;
import com.jetbrains.django.run.DjangoServerRunConfiguration;
import com.jetbrains.python.run.PythonRunner;
import com.jetbrains.python.sdk.PythonSdkType;
import java.net.ServerSocket;
import java.util.List;

/**
 * {@code django-server [js-debug] [interpreter]}: the "Django Server" run configuration. Sets the interpreter (default
 * /usr/bin/python3; running the server needs Debian's python3-django) as the project SDK, on a Django project folder
 * (e.g. example/project/django_site) whose module has the Django facet found on opening, makes a configuration from the registered type
 * with host 127.0.0.1 and a free port, shows its editor, checks it, prints the command line its state builds, runs it
 * with the host's Python runner until the server has started, stops it and prints the run tab's output. With
 * {@code js-debug}, the configuration starts the JavaScript debugger (the registered starter's URL mappings are
 * printed: no debugger runs here) and the registered template-language handlers say where JavaScript breakpoints go.
 */
final class DjangoServerView {
  private DjangoServerView() {
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  static void show(Project project, List<String> args) throws Exception {
    // "js-debug" counts only as the first argument; it is dropped so that the interpreter, if
    // given, is always the next argument.
    boolean jsDebug = !args.isEmpty() && args.get(0).equals("js-debug");
    if (jsDebug) args = args.subList(1, args.size());
    String interpreter = args.isEmpty() ? "/usr/bin/python3" : args.get(0);
    Module module = djangoModule(project, interpreter);

    // orElseThrow throws NoSuchElementException when no registered configuration type has the id
    // "Python.DjangoServer".
    ConfigurationType type = new ExtensionPointName<ConfigurationType>("com.intellij.configurationType").getExtensionList().stream()
      .filter(t -> t.getId().equals("Python.DjangoServer")).findFirst().orElseThrow();
    // Only the first factory is used, and the cast fails with ClassCastException if it makes
    // anything other than a DjangoServerRunConfiguration.
    DjangoServerRunConfiguration configuration =
      (DjangoServerRunConfiguration)type.getConfigurationFactories()[0].createTemplateConfiguration(project);
    System.out.println("configuration type: " + type.getDisplayName());
    // The module is set both on the configuration module and on the configuration itself.
    configuration.getConfigurationModule().setModule(module);
    configuration.setModule(module);
    configuration.setSdkHome(interpreter);
    configuration.setHost("127.0.0.1");
    int port;
    // Port 0 lets the OS choose a free port. The socket is closed when the try block ends, so the
    // server can bind that port later.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    configuration.setPort(port);
    // Set before the editor is reset, so the editor shows an empty browser URL. Only js-debug sets
    // one, after the editor has been applied.
    configuration.setBrowserUrl("");
    SettingsEditor editor = configuration.getConfigurationEditor();
    // The editor is filled from the configuration before it is shown and applied back afterwards,
    // so whatever the window holds wins over the values set above.
    editor.resetFrom(configuration);
    Screens.show("Run/Debug Configuration: " + configuration.getName(), editor.getComponent());
    editor.applyTo(configuration);
    // Set after applyTo, so the editor cannot overwrite the debugger flag or the browser URL.
    if (jsDebug) {
      configuration.setLaunchJavascriptDebugger(true);
      configuration.setBrowserUrl("http://127.0.0.1:" + port + "/");
      for (JavaScriptTemplateLanguageHandler handler : new ExtensionPointName<JavaScriptTemplateLanguageHandler>(
        "com.intellij.javascript.templateLanguageHandler").getExtensionList()) {
        for (String fileType : List.of("HTML", "DjangoTemplate", "Python")) {
          System.out.println("JavaScript breakpoints in " + fileType + " files (" + handler.getClass().getSimpleName() + "): " +
                             handler.isTemplateFileType(FileTypeManager.getInstance().findFileTypeByName(fileType)));
        }
      }
    }
    // A failed check is only printed; the run still goes ahead.
    try {
      configuration.checkConfiguration();
      System.out.println("configuration checked: OK");
    }
    catch (com.intellij.execution.configurations.RuntimeConfigurationException e) {
      System.out.println("configuration check: " + e.getMessage());
    }

    PythonRunner runner = new PythonRunner();
    ExecutionEnvironment environment = new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), runner, configuration, project);
    DjangoServerRunCommandLineState state;
    try {
      // If the state cannot be built, nothing is run and show returns.
      state = (DjangoServerRunCommandLineState)configuration.getState(DefaultRunExecutor.getRunExecutorInstance(), environment);
    }
    catch (com.intellij.execution.ExecutionException e) {
      System.out.println("cannot run: " + e.getMessage());
      return;
    }
    System.out.println("command line: " + state.generateCommandLine().getCommandLineString());

    runner.execute(environment);
    // The last descriptor is taken to be the tab of the run just started.
    List<RunContentDescriptor> descriptors = RunContentManager.getInstance(project).getAllDescriptors();
    RunContentDescriptor descriptor = descriptors.get(descriptors.size() - 1);
    ConsoleViewImpl console = (ConsoleViewImpl)descriptor.getExecutionConsole();
    // Polls at most 100 times, 100 ms apart (about 10 seconds). It stops early once the server
    // prints "Quit the server" or the process ends.
    for (int i = 0; i < 100 && !console.getText().contains("Quit the server") && !descriptor.getProcessHandler().isProcessTerminated(); i++) {
      Thread.sleep(100);
    }
    // The server is always stopped; the wait of up to 5 seconds lets the console collect the final
    // output before it is read.
    descriptor.getProcessHandler().destroyProcess();
    descriptor.getProcessHandler().waitFor(5000);
    System.out.println("run tab output:");
    // indent(2) adds two spaces before each line and ends the text with a newline.
    System.out.print(console.getText().indent(2));
  }

  /**
   * The host's part: registers the interpreter and makes it the project SDK; the project's module has the Django facet
   * the directory configurators found when the folder was opened (none when it is no Django project).
   */
  static Module djangoModule(Project project, String interpreter) {
    // The SDK is named "Python" and has the interpreter path as its home.
    ProjectJdkImpl sdk = new ProjectJdkImpl("Python", PythonSdkType.getInstance(), interpreter, null);
    ProjectJdkTable.getInstance().addJdk(sdk);
    ProjectRootManager.getInstance(project).setProjectSdk(sdk);
    // Only the first module is used; a project with no modules throws
    // ArrayIndexOutOfBoundsException.
    Module module = ModuleManager.getInstance(project).getModules()[0];
    DjangoFacet facet = DjangoFacet.getInstance(module);
    // A missing facet is only reported; the module is returned either way.
    if (facet == null) System.out.println("Django facet: none");
    else System.out.println("Django facet: manage script " + facet.getConfiguration().getManageFilePath().replace(project.getBasePath() + "/", "") +
                            ", settings " + facet.getConfiguration().getSettingsFilePath());
    return module;
  }
}
