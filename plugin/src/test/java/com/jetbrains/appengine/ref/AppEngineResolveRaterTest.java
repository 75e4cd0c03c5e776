/*
 * Checks that AppEngineResolveRater, found among the Pythonid.resolveResultRater extensions, rates
 * files inside the facet's App Engine SDK folder above other files. The test builds a temporary
 * SDK holding dev_appserver.py and google/appengine/ext/db.py, plus a separate app folder with
 * main.py. It then compares import rates before and after an App Engine facet pointing at that SDK
 * is created on the module. The project SDK is cleared after each test.
 */
package com.jetbrains.appengine.ref;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.appengine.facet.AppEngineFacet;
import com.jetbrains.appengine.facet.AppEngineFacetConfiguration;
import com.jetbrains.appengine.facet.AppEngineFacetType;
import com.jetbrains.pythonpro.HostFixture;
import com.jetbrains.python.psi.impl.PyResolveResultRaterBase;
import com.jetbrains.python.sdk.PythonSdkType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

class AppEngineResolveRaterTest {
  @AfterEach
  void projectWithoutInterpreterAgain() {
    ProjectRootManager.getInstance(HostFixture.project()).setProjectSdk(null);
  }

  private static int rate(Path file) {
    // The path is turned into PSI through the HostFixture project, so the rate is computed against
    // that project's modules and facet.
    PsiFile psi = PsiManager.getInstance(HostFixture.project()).findFile(LocalFileSystem.getInstance().findFileByNioFile(file));
    // findExtension returns the registered instance of this class, so the rater under test is the
    // one the extension point holds, not a new object.
    PyResolveResultRaterBase rater = new ExtensionPointName<PyResolveResultRaterBase>("Pythonid.resolveResultRater")
      .findExtension(AppEngineResolveRater.class);
    // Only getImportElementRate is measured; the test expects 0 for a file the rater does not
    // favour.
    return rater.getImportElementRate(psi);
  }

  @Test
  void importsFromTheFacetsSdkAreRatedHigher() throws Exception {
    Project project = HostFixture.project();
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "python3", null));
    Module module = ModuleManager.getInstance(project).getModules()[0];
    Path sdk = Files.createTempDirectory("appengine-sdk");
    Files.writeString(sdk.resolve("dev_appserver.py"), "");
    Path db = Files.createDirectories(sdk.resolve("google/appengine/ext")).resolve("db.py");
    Files.writeString(db, "class Model(object):\n    pass\n");
    Path own = Files.writeString(Files.createTempDirectory("app").resolve("main.py"), "import db\n");

    // Before a facet exists the SDK file rates 0, so the higher rate comes from the facet, not
    // from the path alone.
    assertEquals(0, rate(db), "no facet yet");
    AppEngineFacetConfiguration configuration = new AppEngineFacetConfiguration();
    configuration.setSdkFolder(sdk.toString());
    AppEngineFacetType.createAppEngineFacet(module, configuration);
    assertNotNull(AppEngineFacet.getInstance(module));
    // Once the facet names this folder, db.py inside it rates 100, while main.py in an unrelated
    // temp folder stays at 0.
    assertEquals(100, rate(db));
    assertEquals(0, rate(own));
  }
}
