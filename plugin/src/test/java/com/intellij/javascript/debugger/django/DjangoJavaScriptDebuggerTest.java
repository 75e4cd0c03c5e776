/*
 * Tests that the JavaScript debugger starter applicable to a Django server run configuration maps
 * the Django facet's project root to the server URL it is given. The test builds a module with a
 * Django facet and a template configuration of the registered Django server type bound to that
 * module. It then asks the first applicable registered starter for its mappings.
 */
package com.intellij.javascript.debugger.django;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.ide.browsers.JavaScriptDebuggerStarter;
import com.intellij.javascript.debugger.execution.RemoteUrlMappingBean;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.jetbrains.django.facet.DjangoFacetConfiguration;
import com.jetbrains.django.facet.DjangoFacetType;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;
import com.jetbrains.pythonpro.HostFixture;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The JavaScript debugger of a Django server maps the Django project root to the server's URL. */
class DjangoJavaScriptDebuggerTest {
  @Test
  void mapsTheDjangoProjectRootToTheServerUrl() throws Exception {
    Project project = HostFixture.project();
    // toRealPath resolves symbolic links in the temporary folder's path, so the expected string
    // below is the canonical path.
    Path root = Files.createTempDirectory("django-js").toRealPath();
    Module module = new HostFixture.DjangoModule(project);
    DjangoFacetConfiguration facetConfiguration = DjangoFacetType.createDefaultConfiguration(project);
    facetConfiguration.setProjectRootPath(root.toString());
    DjangoFacetType.createDjangoFacet(module, facetConfiguration);
    // orElseThrow fails the test when no configuration type with this id is registered.
    ConfigurationType type = new ExtensionPointName<ConfigurationType>("com.intellij.configurationType").getExtensionList().stream()
      .filter(t -> t.getId().equals("Python.DjangoServer")).findFirst().orElseThrow();
    AbstractPythonRunConfiguration<?> configuration =
      (AbstractPythonRunConfiguration<?>)type.getConfigurationFactories()[0].createTemplateConfiguration(project);
    // Binds the configuration to the module that carries the Django facet.
    configuration.setModule(module);

    // The first registered starter applicable to the configuration is taken; the cast fails the
    // test if that is not the Django one.
    DjangoServerJavaScriptDebuggerStarter starter = (DjangoServerJavaScriptDebuggerStarter)JavaScriptDebuggerStarter.EP_NAME.getExtensionList()
      .stream().filter(s -> s.isApplicable(configuration)).findFirst().orElseThrow();
    List<RemoteUrlMappingBean> mappings = starter.createMappings("http://localhost:8000/", configuration, "", project);
    // Exactly one mapping: the root folder to the URL as given, trailing slash included.
    assertEquals(1, mappings.size());
    assertEquals(root.toString(), mappings.get(0).localFilePath);
    assertEquals("http://localhost:8000/", mappings.get(0).remoteUrl);
  }
}
