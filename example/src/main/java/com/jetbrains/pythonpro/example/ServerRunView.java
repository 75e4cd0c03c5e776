/*
 * Each command picks a port, then hands run the configuration type id, the page path, a Typing
 * callback that fills editor fields by their labels, and the port. run makes the configuration,
 * passes the editor's component to the callback between resetFrom and applyTo, checks and starts
 * it, then polls the page until the server answers, the process ends or the attempts run out. type
 * finds a field through beside, which returns the component placed right after a label with
 * exactly that text. The port is free when it is chosen but is not held, so it is only claimed
 * once the server binds it.
 */
package com.jetbrains.pythonpro.example;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.jetbrains.python.run.PythonRunner;
import com.jetbrains.python.sdk.PythonSdkType;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

/**
 * {@code flask-run [interpreter]} and {@code fastapi-run [interpreter]}: the "Flask Server" and "FastAPI" run
 * configurations. Sets the interpreter (default /usr/bin/python3, which needs Debian's python3-flask, or
 * python3-fastapi and uvicorn) as the project SDK, makes a configuration from the registered type, types the app of
 * example/project (flask_app/hello.py, fastapi_app/main.py) and a free loopback port into its editor and shows it,
 * checks it, runs it with the host's Python runner, asks the server for a page once it is up, stops it and prints the
 * run tab's output (the command line first).
 */
final class ServerRunView {
  private ServerRunView() {
  }

  static void flask(Project project, List<String> args) throws Exception {
    // The same number goes into the server's options and to run, which builds the request URL from
    // it.
    int port = freePort();
    run(project, args, "Python.FlaskServer", "/hello/flask", editor -> {
      // click clicks every button with exactly this text, so the label must match the button's
      // text to the character.
      click(editor, "Script path");
      type(editor, "Target:", new File(project.getBasePath(), "flask_app/hello.py").getPath());
      type(editor, "Application:", "app");
      type(editor, "Additional options:", "--host 127.0.0.1 --port " + port);
      // An empty string clears the field; type throws if no field sits beside the label, so a
      // changed label text stops the command here.
      type(editor, "FLASK_ENV:", "");
    }, port);
  }

  static void fastApi(Project project, List<String> args) throws Exception {
    int port = freePort();
    run(project, args, "Python.FastAPI", "/items/7", editor -> {
      type(editor, "Application file:", new File(project.getBasePath(), "fastapi_app/main.py").getPath());
      type(editor, "Uvicorn options:", "--host 127.0.0.1 --port " + port);
    }, port);
  }

  /**
   * Gets the editor's root component after resetFrom and before applyTo, so whatever it types is
   * written into the configuration.
   */
  private interface Typing {
    void into(Component editor);
  }

  /**
   * SettingsEditor is used raw, which needs the unchecked calls below.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static void run(Project project, List<String> args, String typeId, String page, Typing typing, int port) throws Exception {
    String interpreter = args.isEmpty() ? "/usr/bin/python3" : args.get(0);
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), interpreter, null));
    ConfigurationType type = new ExtensionPointName<ConfigurationType>("com.intellij.configurationType").getExtensionList().stream()
      .filter(t -> t.getId().equals(typeId)).findFirst().orElseThrow();
    // Only the first factory of the type is used.
    RunConfiguration configuration = type.getConfigurationFactories()[0].createTemplateConfiguration(project);
    System.out.println("configuration type: " + type.getDisplayName() + " (" + type.getConfigurationTypeDescription() + ")");

    SettingsEditor editor = configuration.getConfigurationEditor();
    // resetFrom fills the fields from the configuration before typing, and applyTo copies the
    // typed values back; without applyTo the run would use the template's values.
    editor.resetFrom(configuration);
    typing.into(editor.getComponent());
    editor.applyTo(configuration);
    Screens.show("Run/Debug Configuration: " + configuration.getName(), editor.getComponent());
    // A failed check is only printed; the run is still attempted.
    try {
      configuration.checkConfiguration();
      System.out.println("configuration checked: OK");
    }
    catch (RuntimeConfigurationException e) {
      System.out.println("configuration check: " + e.getMessage());
    }

    PythonRunner runner = new PythonRunner();
    try {
      runner.execute(new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), runner, configuration, project));
    }
    catch (ExecutionException e) {
      System.out.println("cannot run: " + e.getMessage());
      return;
    }
    // The run is taken to be the last descriptor listed once execute returns.
    List<RunContentDescriptor> descriptors = RunContentManager.getInstance(project).getAllDescriptors();
    RunContentDescriptor descriptor = descriptors.get(descriptors.size() - 1);
    ConsoleViewImpl console = (ConsoleViewImpl)descriptor.getExecutionConsole();
    System.out.println("run tab: " + descriptor.getDisplayName());
    String answer = null;
    // Up to 100 attempts 100 ms apart, about 10 s; a refused connection throws IOException and
    // means "not listening yet". Any status counts as an answer, so a 404 ends the loop as "404
    // <body>"; answer stays null if the process ends or every attempt fails.
    for (int i = 0; i < 100 && answer == null && !descriptor.getProcessHandler().isProcessTerminated(); i++) {
      Thread.sleep(100);
      try {
        HttpResponse<String> response = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build().send(
          HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + page)).build(), HttpResponse.BodyHandlers.ofString());
        answer = response.statusCode() + " " + response.body();
      }
      catch (java.io.IOException notYet) {
      }
    }
    System.out.println("GET http://127.0.0.1:" + port + page + " -> " + answer);
    descriptor.getProcessHandler().destroyProcess();
    // Gives the stopped process up to 5 s to end before the console text is read.
    descriptor.getProcessHandler().waitFor(5000);
    System.out.println("run tab output:");
    System.out.print(console.getText().indent(2));
  }

  /**
   * Depth-first; a matching button is clicked and its own children are not searched.
   */
  private static void click(Component root, String text) {
    if (root instanceof AbstractButton button && text.equals(button.getText())) button.doClick();
    else if (root instanceof Container container) for (Component child : container.getComponents()) click(child, text);
  }

  /** Types into the field beside the label. */
  static void type(Component root, String label, String text) {
    Component field = beside(root, label);
    if (field == null) throw new IllegalStateException("no field for " + label);
    DebugServerView.textFields(field).get(0).setText(text);
  }

  /**
   * Depth-first in child order: each child is checked as a label before the search goes into it,
   * so the first match in that order wins. A matching label that is the last child of its
   * container has no neighbour and is passed over; null means no usable label anywhere.
   */
  private static Component beside(Component root, String label) {
    if (root instanceof Container container) {
      Component[] children = container.getComponents();
      for (int i = 0; i < children.length; i++) {
        if (children[i] instanceof JLabel l && label.equals(l.getText()) && i + 1 < children.length) return children[i + 1];
        Component found = beside(children[i], label);
        if (found != null) return found;
      }
    }
    return null;
  }

  private static int freePort() throws Exception {
    // Port 0 lets the system choose any free port; the socket is closed when the number is
    // returned.
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }
}
