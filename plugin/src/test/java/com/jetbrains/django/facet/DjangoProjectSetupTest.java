/*
 * Tests two ways a folder becomes a Django project: opening a folder already laid out as one, and
 * adding Django through the framework-support configurable. open loads the folder and gives it a
 * Python interpreter, so it must run before the first module is read. runConfigurations reads the
 * factory's list of created configurations, and the first test compares its size before and after
 * HostFixture.configure. fields walks a Swing component tree so the second test can drive the
 * configurable's text fields and labels by their position.
 */
package com.jetbrains.django.facet;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.ide.util.frameworkSupport.FrameworkSupportConfigurable;
import com.intellij.ide.util.frameworkSupport.FrameworkSupportModelBase;
import com.intellij.ide.util.frameworkSupport.FrameworkSupportProvider;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.run.DjangoServerRunConfiguration;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.module.PythonModuleBuilder;
import com.jetbrains.python.run.PyRunConfigurationFactory;
import com.jetbrains.python.run.PyRunConfigurationFactoryEx;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.python.templateLanguages.TemplatesService;
import com.jetbrains.pythonpro.HostFixture;
import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import javax.swing.JLabel;
import javax.swing.JTextField;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Django project set-up: the folder opened as a project, "Add Framework Support > Django". */
class DjangoProjectSetupTest {
  /** The folder as a project with an interpreter (the stand-in project has its module once it has one). */
  private static Project open(Path folder) {
    // The returned project is ignored: only the call's side effect is wanted, and it has to happen
    // before loadAndOpenProject.
    HostFixture.project();   // the descriptor loaded
    Project project = ProjectManager.getInstance().loadAndOpenProject(folder.toString());
    // The interpreter is registered as "Python" with home /usr/bin/python3 and no extra data;
    // callers read getModules()[0] only after this, because the module depends on the interpreter
    // being set.
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "/usr/bin/python3", null));
    return project;
  }

  /**
   * The cast to PyRunConfigurationFactoryEx exposes the configurations the factory has created so
   * far; the list only grows, so tests compare sizes and index past the old size to find new
   * entries.
   */
  private static List<RunConfiguration> runConfigurations() {
    return ((PyRunConfigurationFactoryEx)PyRunConfigurationFactory.getInstance()).getCreatedConfigurations();
  }

  /**
   * A folder with manage.py, a settings module and urls.py should get a Django facet pointing at
   * those files, plus one new Django server run configuration.
   */
  @Test
  void openingADjangoFolderMakesTheFacet(@TempDir Path folder) throws Exception {
    // The dotted settings module 'site1.settings' named here is what the facet must turn into the
    // relative path "site1/settings.py" checked below.
    Files.writeString(folder.resolve("manage.py"), "import os\nos.environ.setdefault('DJANGO_SETTINGS_MODULE', 'site1.settings')\n");
    Files.createDirectories(folder.resolve("site1"));
    Files.writeString(folder.resolve("site1/settings.py"), "INSTALLED_APPS = [\n]\n");
    Files.writeString(folder.resolve("site1/urls.py"), "urlpatterns = []\n");
    Files.createSymbolicLink(folder.resolve("site1/broken.js"), Path.of("/nonexistent/x.js"));   // a link to nothing is left out
    Project project = open(folder);
    // getModules()[0] throws ArrayIndexOutOfBoundsException if the project has no module.
    Module module = ModuleManager.getInstance(project).getModules()[0];
    // The count is taken before configure, so the assertions below see only what configure added:
    // with 2 configurations before, the new one must make 3 and sit at index 2.
    int configurations = runConfigurations().size();
    // The facet and run configuration are read only after this call; the assertions below expect
    // it to have created both.
    HostFixture.configure(project);
    DjangoFacetConfiguration configuration = DjangoFacet.getInstance(module).getConfiguration();
    // The settings path is kept relative to the project root, while the manage.py path on the next
    // line is absolute.
    assertEquals("site1/settings.py", configuration.getSettingsFilePath());
    assertEquals(folder.resolve("manage.py").toString(), configuration.getManageFilePath());
    assertEquals(folder.toString(), configuration.getProjectRootPath());
    assertEquals(configurations + 1, runConfigurations().size());   // the app folder (urls.py, settings.py) gets a server
    // Index `configurations` is the old size, so this is the configuration appended by configure.
    assertTrue(runConfigurations().get(configurations) instanceof DjangoServerRunConfiguration);
  }

  /**
   * Depth-first in child order, so the result order matches the on-screen order the tests index by
   * (first field, last label); a matching component's own children are not searched, and no match
   * gives an empty list.
   */
  private static <T> List<T> fields(Component c, Class<T> type) {
    List<T> result = new java.util.ArrayList<>();
    if (type.isInstance(c)) result.add(type.cast(c));
    else if (c instanceof Container container) for (Component child : container.getComponents()) result.addAll(fields(child, type));
    return result;
  }

  /**
   * Enabling Django in the framework-support model and running addSupport should generate
   * manage.py, an app, a settings module listing it and a templates folder, and set up the facet
   * and template language.
   */
  @Test
  void addFrameworkSupportMakesADjangoProject(@TempDir Path parent) throws Exception {
    // The folder is named "shop" so that the module name, the default project name (checked on the
    // name field) and the generated package shop/settings.py all agree.
    Path folder = Files.createDirectories(parent.resolve("shop"));
    Project project = open(folder);
    Module module = ModuleManager.getInstance(project).getModules()[0];
    // The builder is not used to create a module; it supplies the name, content root and
    // interpreter that FrameworkSupportModelBase reads.
    PythonModuleBuilder builder = new PythonModuleBuilder();
    builder.setName("shop");
    builder.setContentEntryPath(folder.toString());
    builder.setSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "/usr/bin/python3", null));
    FrameworkSupportModelBase model = new FrameworkSupportModelBase(project, builder);
    // The Django provider is found by its id "facet:django"; orElseThrow fails the test if it is
    // not registered.
    FrameworkSupportProvider provider = FrameworkSupportProvider.EXTENSION_POINT.getExtensionList().stream()
      .filter(p -> p.getId().equals("facet:django")).findFirst().orElseThrow();
    FrameworkSupportConfigurable configurable = provider.createConfigurable(model);
    // The provider is enabled in the model only after its configurable exists.
    model.setFrameworkComponentEnabled(provider, true);
    // The text fields in tree order: index 0 holds the project name and index 1 the app name.
    List<JTextField> fields = fields(configurable.getComponent(), JTextField.class);
    assertEquals("shop", fields.get(0).getText());   // the project name follows the module's
    // The app name "orders" is what should appear as orders/apps.py and in INSTALLED_APPS below.
    fields.get(1).setText("orders");
    List<JLabel> labels = fields(configurable.getComponent(), JLabel.class);
    // The error label is taken to be the last JLabel in the tree, so this depends on the
    // configurable's layout order.
    assertEquals("", labels.get(labels.size() - 1).getText());   // no error: the interpreter's roots hold Django
    // addSupport works on a modifiable root model, which is given the builder's interpreter first;
    // the third argument is passed as null.
    ModifiableRootModel rootModel = ModuleRootManager.getInstance(module).getModifiableModel();
    rootModel.setSdk(builder.getSdk());
    configurable.addSupport(module, rootModel, null);

    assertTrue(Files.exists(folder.resolve("manage.py")));
    assertTrue(Files.exists(folder.resolve("orders/apps.py")));
    String settings = Files.readString(folder.resolve("shop/settings.py"));
    // Takes the text from "INSTALLED_APPS" up to, not including, the first "]" after it, that is,
    // the list body; if INSTALLED_APPS is missing, indexOf gives -1 and substring throws.
    String apps = settings.substring(settings.indexOf("INSTALLED_APPS"), settings.indexOf("]", settings.indexOf("INSTALLED_APPS")));
    // Matching "'orders" without the closing quote also accepts longer entries that begin with the
    // app name; the list text is the failure message.
    assertTrue(apps.contains("'orders"), apps);
    assertTrue(Files.isDirectory(folder.resolve("templates")));
    assertEquals("shop/settings.py", DjangoFacet.getInstance(module).getConfiguration().getSettingsFilePath());
    assertEquals("Django", TemplatesService.getInstance(module).getTemplateLanguage());
    PsiFile settingsFile = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("shop/settings.py")));
    // The literal "django.contrib.auth" in the generated settings must exist, or orElseThrow fails
    // the test.
    PyStringLiteralExpression auth = PsiTreeUtil.findChildrenOfType(settingsFile, PyStringLiteralExpression.class).stream()
      .filter(s -> s.getStringValue().equals("django.contrib.auth")).findFirst().orElseThrow();
    // The last reference from the providers covers the final segment; it must resolve to a
    // directory, or the cast throws ClassCastException, and that directory must be
    // django/contrib/auth in the interpreter's roots.
    PsiReference[] references = ReferenceProvidersRegistry.getReferencesFromProviders(auth);
    assertTrue(((PsiDirectory)references[references.length - 1].resolve()).getVirtualFile().getPath().endsWith("/django/contrib/auth"));
  }
}
