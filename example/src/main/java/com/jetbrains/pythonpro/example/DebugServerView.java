package com.jetbrains.pythonpro.example;

import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.runners.AsyncProgramRunner;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import java.awt.Component;
import java.awt.Container;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javax.swing.text.JTextComponent;

/**
 * {@code debugserver [port]}: the "Python Debug Server" run configuration. Makes one from the registered configuration
 * type, types the port (given, or a free loopback port) into its settings editor and shows the editor, starts it in
 * Debug with the registered runner (the server then waits on the port), connects to the port as the script's
 * {@code pydevd.settrace(...)} would, and stops the server.
 */
final class DebugServerView {
  private DebugServerView() {
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  static void show(Project project, List<String> args) throws Exception {
    // The type is found by id among the registered configuration types. If no registered type has
    // this id, orElseThrow ends the command with NoSuchElementException.
    ConfigurationType type = new ExtensionPointName<ConfigurationType>("com.intellij.configurationType").getExtensionList().stream()
      .filter(t -> t.getId().equals("PyRemoteDebugConfigurationType")).findFirst().orElseThrow();
    // Only the first factory of the type is used. Its template configuration carries the default
    // settings.
    RunConfiguration configuration = type.getConfigurationFactories()[0].createTemplateConfiguration(project);
    System.out.println("configuration type: " + type.getDisplayName() + "; configuration: " + configuration.getName());

    int port;
    try {
      // With no argument, port 0 lets the system choose a free port. A given argument must parse
      // as an int, or the command prints a message and stops.
      port = args.isEmpty() ? freePort() : Integer.parseInt(args.get(0));
    }
    catch (NumberFormatException e) {   // the Port field takes digits only
      System.out.println("not a port number: " + args.get(0));
      return;
    }
    SettingsEditor editor = configuration.getConfigurationEditor();
    // resetFrom fills the editor from the configuration before the port is typed in. Without the
    // applyTo below, the typed port would stay in the editor and never reach the configuration.
    editor.resetFrom(configuration);
    // Text components are collected depth-first in component order, so index 1 is the second one
    // found. A change to the editor's layout moves the Port field to another index.
    textFields(editor.getComponent()).get(1).setText(String.valueOf(port));   // the Port field
    editor.applyTo(configuration);
    Screens.show("Run/Debug Configuration: " + configuration.getName(), editor.getComponent());
    try {
      // A configuration that cannot run throws RuntimeConfigurationException here. Its message is
      // printed and nothing is started.
      configuration.checkConfiguration();
    }
    catch (RuntimeConfigurationException e) {
      System.out.println("cannot run: " + e.getMessage());
      return;
    }

    // The first registered runner that accepts the configuration for the Debug executor is used.
    ProgramRunner<?> runner = new ExtensionPointName<ProgramRunner<?>>("com.intellij.programRunner").getExtensionList().stream()
      .filter(r -> r.canRun(DefaultDebugExecutor.EXECUTOR_ID, configuration)).findFirst().orElseThrow();
    System.out.println("runner: " + runner.getRunnerId());
    runner.execute(new ExecutionEnvironment(DefaultDebugExecutor.getDebugExecutorInstance(), runner, configuration, project));
    RunContentDescriptor descriptor;
    try {
      // This needs the runner to be an AsyncProgramRunner, or the cast throws ClassCastException.
      // It waits up to 30 seconds for the run tab's descriptor.
      descriptor = ((AsyncProgramRunner<?>)runner).getLastResult().blockingGet(30, TimeUnit.SECONDS);
    }
    catch (java.io.IOException e) {   // the port cannot be listened on, e.g. another process holds it
      System.out.println("cannot run: " + e.getMessage());
      return;
    }
    System.out.println("run tab: " + descriptor.getDisplayName());

    // The socket stays open for half a second so the listening server sees the connection before
    // it closes.
    try (Socket script = new Socket("127.0.0.1", port)) {
      Thread.sleep(500);
    }
    // The process is destroyed, then awaited for up to 5 seconds.
    descriptor.getProcessHandler().destroyProcess();
    descriptor.getProcessHandler().waitFor(5000);
  }

  private static int freePort() throws Exception {
    // The socket is closed on return, so the server started later can bind the chosen port.
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  static List<JTextComponent> textFields(Component c) {
    List<JTextComponent> fields = new ArrayList<>();
    collect(c, fields);
    return fields;
  }

  private static void collect(Component c, List<JTextComponent> fields) {
    // A text component's own children are not searched.
    if (c instanceof JTextComponent field) fields.add(field);
    else if (c instanceof Container container) for (Component child : container.getComponents()) collect(child, fields);
  }
}
