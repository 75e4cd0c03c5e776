/*
 * Uses the framework-support provider with id facet:google-appengine-python the way its settings
 * panel would be used, then checks what it writes to disk and to the facet. It builds a fake SDK
 * folder holding new_project_template/app.yaml and opens a project on a guestbook folder. It then
 * walks the provider's Swing component tree to fill in its text fields and combo box, and calls
 * addSupport. Results are checked as files in the guestbook folder and as the SDK folder stored in
 * the module's facet configuration.
 */
package com.jetbrains.appengine.facet;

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
import com.jetbrains.python.module.PythonModuleBuilder;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.pythonpro.HostFixture;
import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** "Add Framework Support > Google App Engine": the facet and the Flask scaffolding from the SDK folder. */
class AppEngineProjectSetupTest {
  /**
   * Depth-first pre-order walk: a component is added before its children, so the list follows the
   * Swing hierarchy and the text-field indices used below depend on the panel's layout order.
   */
  private static void collect(Component c, List<Component> result) {
    result.add(c);
    if (c instanceof Container container) for (Component child : container.getComponents()) collect(child, result);
  }

  @Test
  void addFrameworkSupportScaffoldsAFlaskProject(@TempDir Path parent) throws Exception {
    // Only app.yaml is written to the template folder; its application line is what the scaffolded
    // app.yaml is expected to carry as my-guestbook instead.
    Path sdk = Files.createDirectories(parent.resolve("sdk/new_project_template"));
    Files.writeString(sdk.resolve("app.yaml"), "application: new-project-template\n");
    Path folder = Files.createDirectories(parent.resolve("guestbook"));
    HostFixture.project();   // the descriptor loaded
    Project project = ProjectManager.getInstance().loadAndOpenProject(folder.toString());
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "/usr/bin/python3", null));
    Module module = ModuleManager.getInstance(project).getModules()[0];
    // The builder gives FrameworkSupportModelBase a module name, content root and SDK to work
    // with; the SDK is created again here rather than taken from the project.
    PythonModuleBuilder builder = new PythonModuleBuilder();
    builder.setName("guestbook");
    builder.setContentEntryPath(folder.toString());
    builder.setSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "/usr/bin/python3", null));
    FrameworkSupportModelBase model = new FrameworkSupportModelBase(project, builder);
    // orElseThrow fails the test with NoSuchElementException when no provider is registered under
    // that id.
    FrameworkSupportProvider provider = FrameworkSupportProvider.EXTENSION_POINT.getExtensionList().stream()
      .filter(p -> p.getId().equals("facet:google-appengine-python")).findFirst().orElseThrow();
    FrameworkSupportConfigurable configurable = provider.createConfigurable(model);
    List<Component> components = new ArrayList<>();
    collect(configurable.getComponent(), components);
    List<JTextField> fields = components.stream().filter(JTextField.class::isInstance).map(JTextField.class::cast).toList();
    // Index 0 takes the SDK folder (parent/sdk, not its new_project_template child) and index 1
    // the application id; this relies on the field order produced by collect.
    fields.get(0).setText(parent.resolve("sdk").toString());
    fields.get(1).setText("my-guestbook");
    // The first JComboBox in the tree is taken as the framework choice; choosing Flask is what the
    // main.py assertion below relies on.
    components.stream().filter(JComboBox.class::isInstance).map(JComboBox.class::cast).findFirst().orElseThrow().setSelectedItem("Flask");
    // The root model gets the builder's Python SDK before addSupport, so the support step runs
    // against a module model that has an interpreter.
    ModifiableRootModel rootModel = ModuleRootManager.getInstance(module).getModifiableModel();
    rootModel.setSdk(builder.getSdk());
    configurable.addSupport(module, rootModel, null);

    // Flask(__name__) in main.py shows that the combo-box choice reached the scaffolding step.
    assertTrue(Files.readString(folder.resolve("main.py")).contains("Flask(__name__)"));
    // The template's application line has been rewritten with the id typed into the second field.
    assertTrue(Files.readString(folder.resolve("app.yaml")).startsWith("application: my-guestbook"));
    assertTrue(Files.exists(folder.resolve("appengine_config.py")));
    assertTrue(Files.isDirectory(folder.resolve("templates")));
    // The facet stores the folder typed into the first field, unchanged, as its SDK folder.
    assertEquals(parent.resolve("sdk").toString(), AppEngineFacet.getInstance(module).getConfiguration().getSdkFolder());
  }
}
