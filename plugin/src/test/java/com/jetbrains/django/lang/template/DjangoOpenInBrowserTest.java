package com.jetbrains.django.lang.template;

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
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.python.templateLanguages.TemplatesService;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * "Open in Browser" in a Django module: the registered URL provider takes HTML pages outside the template folders
 * (served as they are) and leaves the templates, which only a running Django server serves, to it alone.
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
    Path page = Files.writeString(Path.of(project.getBasePath(), "page.html"), "<p>x</p>");
    Path template = Files.writeString(templates.resolve("page.html"), "<p>{{ x }}</p>");
    TemplatesService.getInstance(module).setTemplateFolders(LocalFileSystem.getInstance().findFileByNioFile(templates));
    WebBrowserUrlProvider provider = ExtensionPointName.<WebBrowserUrlProvider>create("com.intellij.webBrowserUrlProvider").getExtensionList().stream()
      .filter(DjangoWebBrowserUrlProvider.class::isInstance).findFirst().orElseThrow();
    assertEquals(List.of(true, false), List.of(provider.canHandleElement(request(project, page)), provider.canHandleElement(request(project, template))));
  }

  private static OpenInBrowserRequest request(Project project, Path path) {
    return new OpenInBrowserRequest(PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)));
  }
}
