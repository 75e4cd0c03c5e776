/*
 * Checks the Django "Open in Browser" URL provider. The first test sets up a module with a Django
 * facet and a template folder, and compares an HTML page outside that folder with a template
 * inside it. The second runs a real Django server configuration and asks about a template while it
 * runs and again after the process is destroyed. provider looks up the registered Django provider
 * on each call, and request wraps a file's PSI in an OpenInBrowserRequest.
 */
package com.jetbrains.django.lang.template;

import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.ide.browsers.OpenInBrowserRequest;
import com.intellij.ide.browsers.WebBrowserUrlProvider;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiManager;
import com.jetbrains.django.facet.DjangoFacetType;
import com.jetbrains.django.run.DjangoServerRunConfiguration;
import com.jetbrains.python.run.PythonRunner;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.python.templateLanguages.TemplatesService;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * "Open in Browser" in a Django module: the registered URL provider takes HTML pages outside the template folders
 * (served as they are) and leaves the templates, which only a running Django server serves, to it alone: it takes
 * them while the Django server configuration (on its default host, localhost) runs, and no longer once it has ended.
 */
class DjangoOpenInBrowserTest {
  @Test
  void htmlOutsideTheTemplateFoldersIsHandled() throws Exception {
    HostFixture.project();
    Project project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("browser").toString());
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "python3", null));
    Module module = ModuleManager.getInstance(project).getModules()[0];
    DjangoFacetType.createDjangoFacet(module, DjangoFacetType.getInstance().createDefaultConfiguration());
    Path templates = Files.createDirectories(Path.of(project.getBasePath(), "templates"));
    // Both files are named page.html with similar content; they differ only in whether they sit
    // under the template folder.
    Path page = Files.writeString(Path.of(project.getBasePath(), "page.html"), "<p>x</p>");
    Path template = Files.writeString(templates.resolve("page.html"), "<p>{{ x }}</p>");
    TemplatesService.getInstance(module).setTemplateFolders(LocalFileSystem.getInstance().findFileByNioFile(templates));
    // [true, false]: the page outside the template folder is handled, and the template is not,
    // since no server runs.
    assertEquals(List.of(true, false), List.of(provider().canHandleElement(request(project, page)), provider().canHandleElement(request(project, template))));
  }

  @Test
  void aTemplateIsHandledWhileTheDjangoServerRuns() throws Exception {
    HostFixture.project();
    Path root = Files.createTempDirectory("browser-server");
    // manage.py uses the module "conf" for its settings and passes its arguments to Django's
    // command line.
    Files.writeString(root.resolve("manage.py"), """
      import os, sys
      os.environ.setdefault("DJANGO_SETTINGS_MODULE", "conf")
      from django.core.management import execute_from_command_line
      execute_from_command_line(sys.argv)
      """);
    // conf/__init__.py is both the settings module and, through ROOT_URLCONF, the URL
    // configuration, with an empty urlpatterns.
    Files.writeString(Files.createDirectories(root.resolve("conf")).resolve("__init__.py"), "SECRET_KEY = 'x'\nDEBUG = True\nROOT_URLCONF = 'conf'\nurlpatterns = []\n");
    Path template = Files.writeString(Files.createDirectories(root.resolve("templates")).resolve("page.html"), "<p>x</p>");
    Project project = ProjectManager.getInstance().loadAndOpenProject(root.toString());
    // Project set-up before a run configuration is created; the module read below is expected to
    // exist after this call.
    HostFixture.configure(project);
    // The server configuration type is found by id "Python.DjangoServer", and a configuration is
    // made from its first factory.
    DjangoServerRunConfiguration configuration = (DjangoServerRunConfiguration)new ExtensionPointName<ConfigurationType>("com.intellij.configurationType")
      .getExtensionList().stream().filter(t -> t.getId().equals("Python.DjangoServer")).findFirst().orElseThrow()
      .getConfigurationFactories()[0].createTemplateConfiguration(project);
    configuration.getConfigurationModule().setModule(ModuleManager.getInstance(project).getModules()[0]);
    // The configuration points at /usr/bin/python3 directly.
    configuration.setSdkHome("/usr/bin/python3");
    // Port 0 makes the socket take a free port; the socket closes at the end of the try block so
    // the server can bind that port.
    try (ServerSocket socket = new ServerSocket(0)) {
      configuration.setPort(socket.getLocalPort());
    }
    PythonRunner runner = new PythonRunner();
    runner.execute(new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), runner, configuration, project));
    // The first run content descriptor is taken to be the server just started.
    ProcessHandler server = RunContentManager.getInstance(project).getAllDescriptors().get(0).getProcessHandler();
    // Stored before the process is stopped, because both answers are compared in one assertion.
    boolean whileRunning = provider().canHandleElement(request(project, template));
    server.destroyProcess();
    // Waits up to 5000 ms for the process to end, so that the second check sees the server
    // stopped.
    server.waitFor(5000);
    // [true, false]: the template is handled only while the server runs.
    assertEquals(List.of(true, false), List.of(whileRunning, provider().canHandleElement(request(project, template))));
  }

  private static WebBrowserUrlProvider provider() {
    // orElseThrow fails the test if no DjangoWebBrowserUrlProvider is registered.
    return ExtensionPointName.<WebBrowserUrlProvider>create("com.intellij.webBrowserUrlProvider").getExtensionList().stream()
      .filter(DjangoWebBrowserUrlProvider.class::isInstance).findFirst().orElseThrow();
  }

  private static OpenInBrowserRequest request(Project project, Path path) {
    return new OpenInBrowserRequest(PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)));
  }
}
