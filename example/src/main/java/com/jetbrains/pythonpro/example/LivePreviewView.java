package com.jetbrains.pythonpro.example;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditorWithPreview;
import com.intellij.openapi.module.Module;
import com.jetbrains.django.facet.DjangoFacet;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.components.JBPanelWithEmptyText;
import com.jetbrains.django.run.DjangoServerRunConfiguration;
import com.jetbrains.python.run.PythonRunner;

import javax.swing.JEditorPane;
import java.awt.Component;
import java.awt.Container;
import java.net.ServerSocket;
import java.util.List;

/**
 * {@code live-preview <template> [interpreter]}: the Django template live preview, on a Django project folder (e.g.
 * example/project/django_site). In its module with the Django facet and templates folder found on opening, starts the "Django Server" configuration on a free
 * loopback port, opens the template in the registered editors and shows them; prints what the preview's browser (a
 * stand-in that keeps the URL it is asked to load) was asked to load, then stops the server.
 */
final class LivePreviewView {
  private LivePreviewView() {
  }

  static void show(Project project, List<String> args) throws Exception {
    String interpreter = args.size() > 1 ? args.get(1) : "/usr/bin/python3";
    // The host's part: the interpreter is the project SDK and the project folder is the Django project (its Python
    // names resolve from there: "polls.views"), whose facet and template folder were found on opening; the facet's
    // settings are set to the sample's mysite/preview_settings.py, where there is one, as on its tab.
    Module module = DjangoServerView.djangoModule(project, interpreter);
    if (project.getBaseDir().findFileByRelativePath("mysite/preview_settings.py") != null) {
      DjangoFacet.getInstance(module).getConfiguration().setSettingsFilePath("mysite/preview_settings.py");
    }
    VirtualFile template = project.getBaseDir().findFileByRelativePath(args.get(0));

    RunContentDescriptor descriptor;
    try {
      descriptor = startServer(project, module, interpreter, "127.0.0.1");
    }
    catch (ExecutionException e) {
      System.out.println("server: cannot run: " + e.getMessage());
      return;
    }

    try {
      for (FileEditor editor : FileEditorManager.getInstance(project).openFile(template, true)) {
        System.out.println("editor: " + editor.getName() + (editor instanceof TextEditorWithPreview withPreview ? ", layout " + withPreview.getLayout() : ""));
        // The host's part: the editor is put into its tab, which shows it.
        editor.getComponent();
        if (!(editor instanceof TextEditorWithPreview withPreview)) continue;
        JEditorPane browser = find(withPreview.getPreviewEditor().getComponent(), JEditorPane.class);
        String loaded = "";
        for (int i = 0; i < 100 && loaded.isEmpty(); i++) {
          Thread.sleep(100);
          loaded = browser.getDocument().getText(0, browser.getDocument().getLength()).strip();
        }
        System.out.println("preview browser asked to load: " + (loaded.isEmpty() ? "(nothing)" : loaded));
        if (loaded.isEmpty()) System.out.println("preview text: " + find(withPreview.getPreviewEditor().getComponent(), JBPanelWithEmptyText.class).getEmptyText().getText());
      }
    }
    finally {
      descriptor.getProcessHandler().destroyProcess();
      descriptor.getProcessHandler().waitFor(5000);
    }
  }

  /**
   * The host's part: starts the module's "Django Server" configuration, made from the registered type, on a free port
   * (the host as given, else the configuration's default), until the server says it runs or ends; its run tab.
   */
  static RunContentDescriptor startServer(Project project, Module module, String interpreter, String host) throws Exception {
    ConfigurationType type = new ExtensionPointName<ConfigurationType>("com.intellij.configurationType").getExtensionList().stream()
      .filter(t -> t.getId().equals("Python.DjangoServer")).findFirst().orElseThrow();
    DjangoServerRunConfiguration configuration =
      (DjangoServerRunConfiguration)type.getConfigurationFactories()[0].createTemplateConfiguration(project);
    configuration.getConfigurationModule().setModule(module);
    configuration.setModule(module);
    configuration.setSdkHome(interpreter);
    if (host != null) configuration.setHost(host);
    try (ServerSocket socket = new ServerSocket(0)) {
      configuration.setPort(socket.getLocalPort());
    }
    PythonRunner runner = new PythonRunner();
    runner.execute(new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), runner, configuration, project));
    List<RunContentDescriptor> descriptors = RunContentManager.getInstance(project).getAllDescriptors();
    RunContentDescriptor descriptor = descriptors.get(descriptors.size() - 1);
    ConsoleViewImpl console = (ConsoleViewImpl)descriptor.getExecutionConsole();
    for (int i = 0; i < 100 && !console.getText().contains("Quit the server") && !descriptor.getProcessHandler().isProcessTerminated(); i++) {
      Thread.sleep(100);
    }
    System.out.println("server: " + (descriptor.getProcessHandler().isProcessTerminated() ? "not running" : "running on port " + configuration.getPort()));
    return descriptor;
  }

  private static <T> T find(Component component, Class<T> type) {
    if (type.isInstance(component)) return type.cast(component);
    if (component instanceof Container container) {
      for (Component child : container.getComponents()) {
        T found = find(child, type);
        if (found != null) return found;
      }
    }
    return null;
  }
}
