/*
 * Generates a Pyramid project with Mako chosen as the template language, using the registered
 * directory project generator. The test selects "Mako" in the settings panel, checks that a
 * hyphenated name is rejected, then opens a project, gives it a Python SDK and runs generation on
 * its first module. It then checks the templates, the includes in __init__.py, development.ini and
 * setup.py, and the first run configuration.
 */
package com.jetbrains.pyramid;

import com.intellij.execution.RunManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.jetbrains.pyramid.project.PyramidNewProjectSettings;
import com.jetbrains.pyramid.project.PyramidProjectGenerator;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.python.testing.PyUnitTestConfiguration;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.JComboBox;

import static org.junit.jupiter.api.Assertions.*;

/** New Project → Pyramid with Mako chosen: pcreate's starter scaffold (a sample pcreate) rewritten for Mako. */
class PyramidProjectGeneratorTest {
  /**
   * JUnit supplies a fresh temporary folder for each test.
   */
  @TempDir Path myFolder;

  /**
   * Walks the whole component tree and sets the item on every combo box it finds, so the test does
   * not depend on where the language choice sits in the panel.
   */
  private static void choose(Component component, String item) {
    if (component instanceof JComboBox) ((JComboBox<?>)component).setSelectedItem(item);
    if (component instanceof Container) for (Component child : ((Container)component).getComponents()) choose(child, item);
  }

  private static String text(Path file) {
    // Reads the text through the IDE's document for the file rather than from disk.
    return FileDocumentManager.getInstance().getDocument(LocalFileSystem.getInstance().findFileByNioFile(file)).getText();
  }

  @Test
  void makesAMakoProjectFromTheStarterScaffold() throws Exception {
    HostFixture.project();
    PyramidProjectGenerator generator = (PyramidProjectGenerator)ExtensionPointName.create("com.intellij.directoryProjectGenerator")
      .getExtensionList().stream().filter(g -> g instanceof PyramidProjectGenerator).findFirst().orElseThrow();
    Path base = Files.createDirectories(myFolder.resolve("Shop"));
    choose(generator.getSettingsPanel(base.toFile()), "Mako");
    // A name containing a hyphen does not pass validation.
    assertFalse(generator.validate(myFolder.resolve("my-shop").toString()).isOk());

    Project project = ProjectManager.getInstance().loadAndOpenProject(base.toString());
    // The SDK points at an interpreter under ../example/pyramid_env, resolved against the working
    // directory.
    ProjectJdkImpl sdk = new ProjectJdkImpl("Python", PythonSdkType.getInstance(),
                                            Path.of("../example/pyramid_env/python").toAbsolutePath().normalize().toString(), null);
    ProjectRootManager.getInstance(project).setProjectSdk(sdk);
    PyramidNewProjectSettings settings = generator.getProjectSettings();
    settings.setSdk(sdk);
    generator.generateProject(project, project.getBaseDir(), settings, ModuleManager.getInstance(project).getModules()[0]);

    // The project folder "Shop" gives the package "shop", and the starter page's heading uses the
    // project name.
    assertTrue(text(base.resolve("shop/templates/mytemplate.mako")).contains("<h1>Shop</h1>"));
    assertTrue(Files.exists(base.resolve("shop/templates/layout.mako")));
    assertFalse(Files.exists(base.resolve("shop/templates/mytemplate.jinja2")));
    assertTrue(text(base.resolve("shop/__init__.py")).contains("    config.include('pyramid_mako')\n"));
    // The generated ini indents pyramid_mako with a tab but keeps the four spaces before
    // pyramid_debugtoolbar.
    assertTrue(text(base.resolve("development.ini")).contains("pyramid.includes =\n\tpyramid_mako\n    pyramid_debugtoolbar"));
    assertTrue(text(base.resolve("setup.py")).contains("\t'pyramid_mako',\n"));
    // The first run configuration is a unittest configuration whose target is setup.py.
    PyUnitTestConfiguration tests = (PyUnitTestConfiguration)RunManager.getInstance(project).getAllSettings().get(0).getConfiguration();
    assertEquals(base.resolve("setup.py").toString(), tests.getTarget().getTarget());
  }
}
