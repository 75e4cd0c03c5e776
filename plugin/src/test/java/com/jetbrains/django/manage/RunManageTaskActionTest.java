package com.jetbrains.django.manage;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.jetbrains.commandInterface.command.Command;
import com.jetbrains.commandInterface.console.CommandConsole;
import com.jetbrains.commandInterface.console.CommandLineConsoleApiKt;
import com.jetbrains.django.facet.DjangoFacetConfiguration;
import com.jetbrains.django.facet.DjangoFacetType;
import com.jetbrains.pythonpro.HostFixture;
import com.jetbrains.python.sdk.PythonSdkType;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;

/** J1: "Run manage.py Task…" opens a console with the commands read from manage.py and runs one of them. */
class RunManageTaskActionTest {
  @Test
  void opensTheConsoleWithTheProjectsCommandsAndRunsOne() throws Exception {
    Project project = HostFixture.project();
    Path root = Files.createTempDirectory("django-manage");
    Files.writeString(root.resolve("manage.py"), """
      import os, sys
      os.environ.setdefault("DJANGO_SETTINGS_MODULE", "conf.settings")
      from django.core.management import execute_from_command_line
      execute_from_command_line(sys.argv)
      """);
    Files.createDirectories(root.resolve("conf"));
    Files.writeString(root.resolve("conf/__init__.py"), "");
    Files.writeString(root.resolve("conf/settings.py"), "SECRET_KEY = 'x'\nINSTALLED_APPS = []\nDATABASES = {}\n");
    Module module = new DjangoModule(project);
    DjangoFacetConfiguration facetConfiguration = DjangoFacetType.createDefaultConfiguration(project);
    facetConfiguration.setProjectRootPath(root.toString());
    facetConfiguration.setManageFilePath(root.resolve("manage.py").toString());
    facetConfiguration.setSettingsFilePath("conf/settings.py");
    DjangoFacetType.createDjangoFacet(module, facetConfiguration);
    Sdk previous = ProjectRootManager.getInstance(project).getProjectSdk();
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "/usr/bin/python3", null));
    try {
      AnActionEvent event = AnActionEvent.createFromDataContext("MainMenu", new Presentation(), dataId ->
        CommonDataKeys.PROJECT.getName().equals(dataId) ? project : PlatformCoreDataKeys.MODULE.getName().equals(dataId) ? module : null);
      ActionManager.getInstance().getAction("Django.RunManageTask").actionPerformed(event);

      CommandConsole console = CommandLineConsoleApiKt.getLastOpened();
      List<String> names = console.getCommandsInfo().getCommands().stream().map(Command::getName).toList();
      assertTrue(names.containsAll(List.of("check", "migrate", "startapp", "test")), names + "\n" + console.getText());
      console.execute("check", null);
      assertTrue(console.getText().contains("System check identified no issues"), console.getText());
    }
    finally {
      ProjectRootManager.getInstance(project).setProjectSdk(previous);
    }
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
