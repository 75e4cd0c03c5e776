/*
 * Tests which console the registered console runner factory picks. Each test opens a new project
 * in a temporary folder and gives it a Python SDK. It then enables Django or Flask support on the
 * project's first module and reads the constant parameters of the runner the factory creates. Each
 * test calls HostFixture.project() before loading its own project.
 */
package com.jetbrains.python.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.jetbrains.django.facet.DjangoFacetConfiguration;
import com.jetbrains.django.facet.DjangoFacetType;
import com.jetbrains.flask.configuration.FlaskConfiguration;
import com.jetbrains.python.console.PydevConsoleRunnerFactory.ConstantConsoleParameters;
import com.jetbrains.python.console.PydevConsoleRunnerImpl;
import com.jetbrains.python.console.PythonConsoleRunnerFactory;
import com.jetbrains.pythonpro.HostFixture;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

/** The registered console runner factory opens the Django console in a Django project, the Flask one in a Flask module. */
class FrameworkAwareConsoleTest {
  @Test
  void djangoProjectGetsTheDjangoConsoleInTheManagePyFolderWithItsSettings() throws Exception {
    HostFixture.project();
    // The project folder holds site, which in turn holds manage.py and mysite/settings.py, so the
    // Django root sits one level below the project folder.
    Path folder = Files.createTempDirectory("djangoconsole");
    Path root = Files.createDirectories(folder.resolve("site"));
    Files.writeString(root.resolve("manage.py"), "");
    Files.createDirectories(root.resolve("mysite"));
    Files.writeString(root.resolve("mysite/settings.py"), "DEBUG = True\n");
    Project project = ProjectManager.getInstance().loadAndOpenProject(folder.toString());
    // A project SDK of the Python SDK type is set before the factory is asked for a runner.
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "/usr/bin/python3", null));
    Module module = ModuleManager.getInstance(project).getModules()[0];
    DjangoFacetConfiguration facetConfiguration = DjangoFacetType.createDefaultConfiguration(project);
    facetConfiguration.setProjectRootPath(root.toString());
    facetConfiguration.setManageFilePath(root.resolve("manage.py").toString());
    // The settings path is relative to the Django root and turns into the dotted module name
    // mysite.settings.
    facetConfiguration.setSettingsFilePath("mysite/settings.py");
    DjangoFacetType.createDjangoFacet(module, facetConfiguration);

    // The second argument is null. The casts expect the factory to return the runner
    // implementation holding constant parameters.
    ConstantConsoleParameters parameters = (ConstantConsoleParameters)
      ((PydevConsoleRunnerImpl)PythonConsoleRunnerFactory.getInstance().createConsoleRunner(project, null)).getConsoleParameters();
    assertEquals("Django Console", parameters.getConsoleType().getTitle());
    // The console starts in the Django root, the folder with manage.py, not in the project folder.
    assertEquals(root.toString(), parameters.getWorkingDir());
    assertEquals("mysite.settings", parameters.getEnvs().get("DJANGO_SETTINGS_MODULE"));
    String setup = String.join("\n", parameters.getSetupFragment());
    // The setup code extends sys.path with the project folder and then the Django root, ahead of
    // further entries.
    assertTrue(setup.contains("sys.path.extend(['" + folder + "', '" + root + "', "), setup);
    // The setup ends by running the manage shell helper with the Django root.
    assertTrue(setup.endsWith("django_manage_shell.run(\"" + root + "\")"), setup);
  }

  /** A single-module project whose module has Flask support on gets the Flask console in the module's folder. */
  @Test
  void flaskModuleGetsTheFlaskConsole() throws Exception {
    HostFixture.project();
    Path folder = Files.createTempDirectory("flaskconsole");
    Project project = ProjectManager.getInstance().loadAndOpenProject(folder.toString());
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "/usr/bin/python3", null));
    // Flask support is switched on through the first module's FlaskConfiguration service.
    ModuleManager.getInstance(project).getModules()[0].getService(FlaskConfiguration.class).setEnabled(true);
    ConstantConsoleParameters parameters = (ConstantConsoleParameters)
      ((PydevConsoleRunnerImpl)PythonConsoleRunnerFactory.getInstance().createConsoleRunner(project, null)).getConsoleParameters();
    assertEquals("Flask Console", parameters.getConsoleType().getTitle());
    // The working directory equals the temporary folder the project was opened from.
    assertEquals(folder.toString(), parameters.getWorkingDir());
  }
}
