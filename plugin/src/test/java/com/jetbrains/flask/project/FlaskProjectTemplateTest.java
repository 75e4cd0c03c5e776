/*
 * Finds the Flask project template offered for the Python group and runs its module builder on a
 * freshly opened folder, using a script interpreter that reports Flask. It checks the generated
 * app.py, the templates and static folders, and the last run configuration created, whose target
 * must be the path of app.py.
 */
package com.jetbrains.flask.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.platform.ProjectTemplate;
import com.intellij.platform.ProjectTemplatesFactory;
import com.jetbrains.flask.runServer.FlaskRunServerConfiguration;
import com.jetbrains.python.run.PyRunConfigurationFactory;
import com.jetbrains.python.run.PyRunConfigurationFactoryEx;
import com.jetbrains.python.run.targetBasedConfiguration.PyRunTargetVariant;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.pythonpro.HostFixture;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The Flask template of the New Project list sets a new project up. */
class FlaskProjectTemplateTest {
  @Test
  void flaskTemplateMakesTheAppItsFoldersAndARunConfiguration() throws Exception {
    // This call is made for its side effect before extensions are read, and the project it returns
    // is not the one set up below.
    HostFixture.project();
    // Each factory that lists the Python group creates its templates for that group with a fresh
    // WizardContext. The one named Flask is picked, and the lookup throws if there is none.
    ProjectTemplate template = ProjectTemplatesFactory.EP_NAME.getExtensionList().stream()
      .filter(f -> Arrays.asList(f.getGroups()).contains("Python"))
      .flatMap(f -> Arrays.stream(f.createTemplates("Python", new WizardContext())))
      .filter(t -> t.getName().equals("Flask")).findFirst().orElseThrow();
    Path folder = Files.createTempDirectory("flaskProject");
    Project project = ProjectManager.getInstance().loadAndOpenProject(folder.toString());
    // The interpreter home is an owner-only executable script that prints a single Flask package
    // line.
    Path python = Files.createTempFile("python", ".sh", PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rwx------")));
    Files.writeString(python, "#!/bin/sh\nprintf 'Flask 2.2.2\\n'\n");
    WizardContext context = new WizardContext();
    context.setProjectJdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), python.toString(), null));

    template.createModuleBuilder().setupProject(project, context);

    assertTrue(Files.readString(folder.resolve("app.py")).contains("app = Flask(__name__)"));
    assertTrue(Files.isDirectory(folder.resolve("templates")) && Files.isDirectory(folder.resolve("static")));
    // The last configuration created through the factory is taken as the one this setup made.
    List<?> created = ((PyRunConfigurationFactoryEx)PyRunConfigurationFactory.getInstance()).getCreatedConfigurations();
    FlaskRunServerConfiguration configuration = (FlaskRunServerConfiguration)created.get(created.size() - 1);
    assertEquals(PyRunTargetVariant.PATH, configuration.getFlaskOptions().getTargetType());
    assertEquals(folder.resolve("app.py").toString(), configuration.getFlaskOptions().getTarget());
  }
}
