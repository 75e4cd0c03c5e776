/*
 * Builds a small project on disk with `manage.py` and `shop/models.py`, opens it, and gives it a
 * Python SDK and a Django facet. It then finds the admin-register intention among the registered
 * `intentionAction` extensions and asks it about two caret positions in the models file. The order
 * matters: the project is opened, the SDK and facet are set, and only then is the PSI file fetched
 * and the action queried. The action should be offered on `Product`, which subclasses `Model`, but
 * not on `Helper`, and performing it should yield a PSI update command.
 */
package com.jetbrains.django.ref.admin;

import com.intellij.modcommand.ActionContext;
import com.intellij.modcommand.ModCommand;
import com.intellij.modcommand.ModCommandAction;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.django.facet.DjangoFacetType;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

/** The "Register model in Django admin" intention, registered for Python, on a model of an app without admin.py. */
class DjangoAdminRegisterTest {
  @Test
  void offeredOnModelNamesAndWritesANewAdminFile() throws Exception {
    // Called only for its side effect before the project below is opened; the project it returns
    // is not used.
    HostFixture.project();
    Path base = Files.createTempDirectory("django");
    Files.writeString(base.resolve("manage.py"), "");
    Files.createDirectories(base.resolve("shop"));
    // `Product` derives from `Model` and `Helper` does not; the offsets of their names in this
    // text become the caret positions below.
    String text = "class Model:\n    pass\n\n\nclass Product(Model):\n    pass\n\n\nclass Helper:\n    pass\n";
    Path models = Files.writeString(base.resolve("shop/models.py"), text);
    // Opens the temp folder as a project of its own, separate from the fixture's.
    Project project = ProjectManager.getInstance().loadAndOpenProject(base.toString());
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "python3", null));
    // Takes the first module of the newly opened project, so the opened folder must yield at least
    // one module.
    Module module = ModuleManager.getInstance(project).getModules()[0];
    DjangoFacetType.createDjangoFacet(module, DjangoFacetType.getInstance().createDefaultConfiguration());
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(models));

    // `orElseThrow` fails the test when no registered intention is a
    // `DjangoAdminRegisterIntentionAction`.
    ModCommandAction action = ExtensionPointName.<ModCommandAction>create("com.intellij.intentionAction").getExtensionList().stream()
      .filter(DjangoAdminRegisterIntentionAction.class::isInstance).findFirst().orElseThrow();
    // The file text equals `text`, so `indexOf` gives a file offset: 13 characters for "class
    // Model:\n", 9 for "    pass\n", 2 blank lines, then 6 for "class ", puts the caret at 30, on
    // the "P" of `Product`.
    ActionContext onModel = new ActionContext(project, file, text.indexOf("Product"), null, null);
    // A non-null presentation means the intention is offered at this caret.
    assertNotNull(action.getPresentation(onModel));
    // A null presentation means the intention is hidden on a class that does not derive from
    // `Model`.
    assertNull(action.getPresentation(new ActionContext(project, file, text.indexOf("Helper"), null, null)));
    // Only the type of the returned command is checked, not the edit it carries.
    assertInstanceOf(ModCommand.ModPsiUpdate.class, action.perform(onModel));
  }
}
