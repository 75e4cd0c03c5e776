/*
 * Runs the registered FastAPI module builder against a freshly opened project folder, then checks
 * what it leaves on disk and among the created run configurations. The interpreter is a shell
 * script, set as the wizard context's project JDK, whose output lists the fastapi and uvicorn
 * packages. Without any interpreter the builder writes no main.py.
 */
package com.jetbrains.fastapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.jetbrains.python.run.PyRunConfigurationFactory;
import com.jetbrains.python.run.PyRunConfigurationFactoryEx;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.pythonpro.HostFixture;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The FastAPI module builder of the New Project wizard sets a new project up. */
class FastApiNewProjectTest {
  /**
   * HostFixture.project() is called only for its side effect before the extension list is read,
   * and its return value is unused. The builder is matched by its id FastAPI, and the lookup
   * throws if none is registered.
   */
  private static ModuleBuilder builder() {
    HostFixture.project();
    return ModuleBuilder.EP_NAME.getExtensionList().stream().filter(b -> b.getBuilderId().equals("FastAPI")).findFirst().orElseThrow();
  }

  @Test
  void newProjectGetsTheAppTheRequestsAndARunConfiguration() throws Exception {
    Path folder = Files.createTempDirectory("fastApiProject");
    Project project = ProjectManager.getInstance().loadAndOpenProject(folder.toString());
    // The interpreter home is an owner-only executable script, and printf turns the escaped \n
    // sequences into one package per line.
    Path python = Files.createTempFile("python", ".sh", PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rwx------")));
    Files.writeString(python, "#!/bin/sh\nprintf 'fastapi 0.100.0\\nuvicorn 0.23.0\\n'\n");
    WizardContext context = new WizardContext();
    context.setProjectJdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), python.toString(), null));

    builder().setupProject(project, context);

    assertTrue(Files.readString(folder.resolve("main.py")).contains("app = FastAPI()"));
    assertTrue(Files.readString(folder.resolve("test_main.http")).contains("GET http://localhost:8000/hello/User"));
    // The last configuration created through the factory is taken as the one this setup made, and
    // its file must be the generated main.py.
    List<?> created = ((PyRunConfigurationFactoryEx)PyRunConfigurationFactory.getInstance()).getCreatedConfigurations();
    FastApiRunConfiguration configuration = (FastApiRunConfiguration)created.get(created.size() - 1);
    assertEquals(folder.resolve("main.py").toString(), configuration.getFastApiOptions().getFile());
  }

  @Test
  void withoutAnInterpreterNothingIsMade() throws Exception {
    Path folder = Files.createTempDirectory("fastApiProject");
    // A fresh WizardContext carries no project JDK, so the builder has no interpreter and must not
    // write main.py.
    builder().setupProject(ProjectManager.getInstance().loadAndOpenProject(folder.toString()), new WizardContext());
    assertFalse(Files.exists(folder.resolve("main.py")));
  }
}
