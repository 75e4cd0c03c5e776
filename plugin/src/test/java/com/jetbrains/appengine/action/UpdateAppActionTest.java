/*
 * Tests the AppEngine.UpdateApp action end to end. It must be disabled for a module without an App
 * Engine facet and enabled once one is added. Once performed, it must open a console whose text
 * shows the appcfg.py update command and its output. The project is a temporary folder holding
 * only app.yaml, opened with a Python SDK, and the action event reads the project and module from
 * a small data context.
 */
package com.jetbrains.appengine.action;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.jetbrains.appengine.facet.AppEngineFacetConfiguration;
import com.jetbrains.appengine.facet.AppEngineFacetType;
import com.jetbrains.commandInterface.console.CommandLineConsoleApiKt;
import com.jetbrains.pythonpro.HostFixture;
import com.jetbrains.python.sdk.PythonSdkType;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The "update" action runs appcfg.py update of the facet's SDK folder on the facet's project root; only with a facet. */
class UpdateAppActionTest {
  @Test
  void runsAppcfgUpdateOnTheProjectRoot() throws Exception {
    // Called only for its side effects; its project is not used.
    HostFixture.project();
    Path root = Files.createTempDirectory("appengine-update");
    Files.writeString(root.resolve("app.yaml"), "runtime: python27\n");
    Project project = ProjectManager.getInstance().loadAndOpenProject(root.toString());
    // With a Python SDK set, the project's first module is taken below.
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "/usr/bin/python3", null));
    Module module = ModuleManager.getInstance(project).getModules()[0];
    AnAction action = ActionManager.getInstance().getAction("AppEngine.UpdateApp");
    // The data context answers only the project and module keys and returns null for any other.
    AnActionEvent event = AnActionEvent.createFromDataContext("MainMenu", new Presentation(), id ->
      CommonDataKeys.PROJECT.getName().equals(id) ? project : PlatformCoreDataKeys.MODULE.getName().equals(id) ? module : null);
    action.update(event);
    assertFalse(event.getPresentation().isEnabled());   // no facet yet

    AppEngineFacetConfiguration facet = new AppEngineFacetConfiguration();
    facet.setProjectRoot(root.toString());
    // The SDK folder path is resolved against the working directory, made absolute and normalized.
    facet.setSdkFolder(Path.of("../example/appengine-sdk").toAbsolutePath().normalize().toString());
    AppEngineFacetType.createAppEngineFacet(module, facet);
    // update runs again so the presentation reflects the new facet.
    action.update(event);
    assertTrue(event.getPresentation().isEnabled());
    action.actionPerformed(event);

    // The text of the console the action opened last.
    String text = CommandLineConsoleApiKt.getLastOpened().getText();
    // The command names appcfg.py in the SDK folder, then update and the project root; the whole
    // text doubles as the assertion message.
    assertTrue(text.contains("appengine-sdk/appcfg.py update " + root), text);
    // The run's output must name the project root and app.yaml.
    assertTrue(text.contains("Would upload version from app.yaml of the app in " + root + ": app.yaml"), text);
  }
}
