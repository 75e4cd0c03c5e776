/*
 * Fires the "AppEngine.RunAppcfg" action against a project it sets up itself, then inspects the
 * console that CommandLineConsoleApiKt reports as last opened. It opens a new project in a
 * temporary folder, gives it a Python SDK, and attaches an App Engine facet whose SDK folder
 * points at example/appengine-sdk. It fires the action with a hand-built data context. It then
 * checks the console title, the exact list of command names, and the output of one help command.
 */
package com.jetbrains.appengine.appcfg;

import com.intellij.openapi.actionSystem.ActionManager;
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
import com.jetbrains.commandInterface.command.Command;
import com.jetbrains.commandInterface.console.CommandConsole;
import com.jetbrains.commandInterface.console.CommandLineConsoleApiKt;
import com.jetbrains.pythonpro.HostFixture;
import com.jetbrains.python.sdk.PythonSdkType;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** "Run appcfg.py…" opens a console with the commands the helper reads from the SDK's appcfg and runs one. */
class RunAppcfgActionTest {
  @Test
  void opensTheConsoleWithTheSdksCommandsAndRunsOne() throws Exception {
    // The returned project is discarded; a separate project is opened from the temporary folder
    // below and used for the rest of the test.
    HostFixture.project();
    Path root = Files.createTempDirectory("appcfg");
    Project project = ProjectManager.getInstance().loadAndOpenProject(root.toString());
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "/usr/bin/python3", null));
    Module module = ModuleManager.getInstance(project).getModules()[0];
    AppEngineFacetConfiguration facet = new AppEngineFacetConfiguration();
    facet.setProjectRoot(root.toString());
    // The relative path is resolved against the working directory of the test run, so the test
    // only finds the SDK when started from a folder whose sibling is example/appengine-sdk.
    facet.setSdkFolder(Path.of("../example/appengine-sdk").toAbsolutePath().normalize().toString());
    AppEngineFacetType.createAppEngineFacet(module, facet);

    // The data context answers only the PROJECT and MODULE keys and returns null for every other
    // id, so the action runs with no editor, file or selection in its event.
    ActionManager.getInstance().getAction("AppEngine.RunAppcfg").actionPerformed(AnActionEvent.createFromDataContext("MainMenu",
      new Presentation(), id -> CommonDataKeys.PROJECT.getName().equals(id) ? project : PlatformCoreDataKeys.MODULE.getName().equals(id) ? module : null));

    // getLastOpened is read right after actionPerformed returns, so this sees the action's console
    // only if the action created it before returning.
    CommandConsole console = CommandLineConsoleApiKt.getLastOpened();
    assertEquals("App Config Tool", console.getTitle());
    // The console text is passed as the failure message, so a mismatch shows what the console
    // printed; the names must match in exactly this order.
    assertEquals(List.of("help", "list_versions", "rollback", "update"),
                 console.getCommandsInfo().getCommands().stream().map(Command::getName).toList(), console.getText());
    console.execute("help rollback", null);
    // A usage line containing "rollback <directory>" in the console text shows that the typed
    // command was run, not just echoed.
    assertTrue(console.getText().contains("appcfg.py [options] rollback <directory>"), console.getText());
  }
}
