/*
 * Drives the Web2Py new-project generator the way the New Project dialog does. The test takes the
 * registered generator, fills its settings panel's Swing fields, and checks validate's messages as
 * the web2py folder and the names change. It then generates into an opened project and checks the
 * copied app, the source root, the template language and the run configuration. The web2py copy is
 * a temporary folder holding one controller of a welcome app; its gluon folder is added partway
 * through.
 */
package com.jetbrains.web2py;

import com.intellij.facet.ui.ValidationResult;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.jetbrains.python.run.PyRunConfigurationFactory;
import com.jetbrains.python.run.PythonRunConfiguration;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.python.templateLanguages.TemplatesService;
import com.jetbrains.pythonpro.HostFixture;
import com.jetbrains.web2py.project.Web2PyNewProjectSettings;
import com.jetbrains.web2py.project.Web2PyProjectGenerator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

import static org.junit.jupiter.api.Assertions.*;

/** New Project → Web2Py: the settings panel, its validation, and the project made from a local web2py copy. */
class Web2PyProjectGeneratorTest {
  /**
   * JUnit gives each test instance its own temporary folder.
   */
  @TempDir Path myFolder;

  /**
   * Walks the component tree depth first. Every check box is ticked, each browse field gets the
   * web2py path, and other text fields get the app name. The parent check keeps the name out of
   * the browse field's own inner text field, which the recursion also reaches.
   */
  private static void fill(Component component, String web2py, String app) {
    if (component instanceof JCheckBox) ((JCheckBox)component).setSelected(true);
    else if (component instanceof TextFieldWithBrowseButton) ((TextFieldWithBrowseButton)component).setText(web2py);
    else if (component instanceof JTextField && !(component.getParent() instanceof TextFieldWithBrowseButton)) ((JTextField)component).setText(app);
    if (component instanceof Container) for (Component child : ((Container)component).getComponents()) fill(child, web2py, app);
  }

  @Test
  void makesTheAppFromALocalWeb2PyCopy() throws Exception {
    // Loads the plugin descriptor, so the generator below is among the registered extensions.
    HostFixture.project();
    Web2PyProjectGenerator generator = (Web2PyProjectGenerator)ExtensionPointName.create("com.intellij.directoryProjectGenerator")
      .getExtensionList().stream().filter(g -> g instanceof Web2PyProjectGenerator).findFirst().orElseThrow();
    Path web2py = myFolder.resolve("web2py_src");
    // The copy holds only this controller, under welcome; the new app's controller is checked
    // under the name blog below.
    Files.createDirectories(web2py.resolve("applications/welcome/controllers"));
    Files.writeString(web2py.resolve("applications/welcome/controllers/default.py"), "def index():\n    return dict()\n");
    Path base = Files.createDirectories(myFolder.resolve("site"));

    JComponent panel = generator.getSettingsPanel(base.toFile());
    fill(panel, web2py.toString(), "blog");
    // With the path and name filled in but no gluon folder yet, the web2py folder is rejected.
    assertEquals("Select valid Web2Py source folder", generator.validate(base.toString()).getErrorMessage());
    Files.createDirectories(web2py.resolve("gluon"));
    // Once gluon exists, the same settings validate.
    assertTrue(generator.validate(base.toString()).isOk());
    // Here the rejected name is that of the project folder, my-site, because of its hyphen.
    assertEquals("Project name should only contain letters, numbers and underscores",
                 generator.validate(myFolder.resolve("my-site").toString()).getErrorMessage());
    // A hyphen in the app name fails as well. The panel is then refilled with blog, so the
    // settings read below are valid.
    fill(panel, web2py.toString(), "my-blog");
    assertFalse(generator.validate(base.toString()).isOk());
    fill(panel, web2py.toString(), "blog");

    Project project = ProjectManager.getInstance().loadAndOpenProject(base.toString());
    // The SDK is set before generation, so the generator works on a project that already has an
    // interpreter.
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "python3", null));
    Module module = ModuleManager.getInstance(project).getModules()[0];
    // The settings reflect the panel's current state, filled with blog above.
    Web2PyNewProjectSettings settings = generator.getProjectSettings();
    generator.generateProject(project, project.getBaseDir(), settings, module);

    // The web2py copy lands under base/web2py, and the app is made under the name from the panel.
    assertTrue(Files.exists(base.resolve("web2py/applications/blog/controllers/default.py")));
    assertEquals(base.resolve("web2py"), ModuleRootManager.getInstance(module).getSourceRoots()[0].toNioPath());
    assertEquals("Web2Py", TemplatesService.getInstance(module).getTemplateLanguage());
    // The run configuration is matched by project identity, and the test fails if none belongs to
    // this project.
    PythonRunConfiguration run = PyRunConfigurationFactory.getInstance().getConfigurations().stream()
      .filter(c -> c.getProject() == project).findFirst().orElseThrow();
    assertEquals(base.resolve("web2py/web2py.py").toString(), run.getScriptName());
    assertEquals(base.resolve("web2py").toString(), run.getWorkingDirectory());
  }
}
