package com.jetbrains.django.run;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.jetbrains.django.facet.DjangoFacetConfiguration;
import com.jetbrains.django.facet.DjangoFacetType;
import com.jetbrains.pythonpro.HostFixture;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

/** J2: the "Django Server" run configuration. */
class DjangoServerRunConfigurationTest {
  @Test
  void commandLineRunsManagePyRunserverOnHostAndPortWithTheSettingsModule() throws Exception {
    Project project = HostFixture.project();
    Path root = Files.createTempDirectory("django");
    Files.writeString(root.resolve("manage.py"), "");
    Files.createDirectories(root.resolve("mysite"));
    Files.writeString(root.resolve("mysite/settings.py"), "DEBUG = True\n");
    Module module = new DjangoModule(project);
    DjangoFacetConfiguration facetConfiguration = DjangoFacetType.createDefaultConfiguration(project);
    facetConfiguration.setProjectRootPath(root.toString());
    facetConfiguration.setManageFilePath(root.resolve("manage.py").toString());
    facetConfiguration.setSettingsFilePath("mysite/settings.py");
    DjangoFacetType.createDjangoFacet(module, facetConfiguration);

    ConfigurationType type = new ExtensionPointName<ConfigurationType>("com.intellij.configurationType").getExtensionList().stream()
      .filter(t -> t.getId().equals("Python.DjangoServer")).findFirst().orElseThrow();
    DjangoServerRunConfiguration configuration =
      (DjangoServerRunConfiguration)type.getConfigurationFactories()[0].createTemplateConfiguration(project);
    configuration.getConfigurationModule().setModule(module);
    configuration.setModule(module);
    configuration.setSdkHome("/usr/bin/python3");
    configuration.setHost("127.0.0.1");
    configuration.setPort(8123);

    GeneralCommandLine line = ((DjangoServerRunCommandLineState)configuration.getState(DefaultRunExecutor.getRunExecutorInstance(),
      new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), null, configuration, project))).generateCommandLine();
    assertEquals("/usr/bin/python3 " + root.resolve("manage.py") + " runserver 127.0.0.1:8123", line.getCommandLineString());
    assertEquals(root.toFile(), line.getWorkDirectory());
    assertEquals("mysite.settings", line.getEnvironment().get("DJANGO_SETTINGS_MODULE"));
  }

  private static final class DjangoModule extends UserDataHolderBase implements Module {
    private final Project myProject;

    DjangoModule(Project project) {
      myProject = project;
    }

    @Override
    public String getName() {
      return "django";
    }

    @Override
    public Project getProject() {
      return myProject;
    }
  }
}
