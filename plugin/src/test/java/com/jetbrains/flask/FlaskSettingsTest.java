/*
 * Drives the Flask settings page through its three-state check box and checks what it writes to
 * the module's FlaskConfiguration service. It also checks that the Flask run configuration
 * producer yields nothing while Flask is not enabled. The page is found by its registration id,
 * and the box by walking the created component tree.
 */
package com.jetbrains.flask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.LazyRunConfigurationProducer;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.util.ui.ThreeStateCheckBox;
import com.jetbrains.flask.configuration.FlaskConfiguration;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.pythonpro.HostFixture;
import java.awt.Component;
import java.awt.Container;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The Flask settings page, and the run configuration producer that only works where Flask is enabled. */
class FlaskSettingsTest {
  @AfterEach
  void projectWithoutInterpreterAgain() {
    ProjectRootManager.getInstance(HostFixture.project()).setProjectSdk(null);
  }

  /**
   * Searches the component tree depth first and returns the first ThreeStateCheckBox found, or
   * null if there is none.
   */
  private static ThreeStateCheckBox checkBox(Component c) {
    if (c instanceof ThreeStateCheckBox box) return box;
    if (c instanceof Container container) {
      for (Component child : container.getComponents()) {
        ThreeStateCheckBox box = checkBox(child);
        if (box != null) return box;
      }
    }
    return null;
  }

  @Test
  void pageSwitchesFlaskForTheModuleBetweenOnAndOff() throws Exception {
    Project project = HostFixture.project();
    // A project interpreter is set before the page is made, and the @AfterEach hook clears it
    // again.
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "/usr/bin/python3", null));
    FlaskConfiguration flask = ModuleManager.getInstance(project).getModules()[0].getService(FlaskConfiguration.class);
    Configurable page = new ExtensionPointName<Configurable>("com.intellij.projectConfigurable").getRegistrations().stream()
      .filter(r -> "settings.frameworks.flask".equals(r.getAttribute("id"))).findFirst().orElseThrow().createInstance(project);
    ThreeStateCheckBox box = checkBox(page.createComponent());
    // The page starts in the don't care state with nothing modified yet.
    assertEquals(ThreeStateCheckBox.State.DONT_CARE, box.getState());
    assertFalse(page.isModified());

    LazyRunConfigurationProducer<?> producer = new ExtensionPointName<LazyRunConfigurationProducer<?>>("com.intellij.runConfigurationProducer")
      .getExtensionList().stream().filter(p -> p.getClass().getName().contains("Flask")).findFirst().orElseThrow();
    // The context is the first element of a file that creates a Flask app.
    ConfigurationContext context = new ConfigurationContext(HostFixture.parse("app.py", "app = Flask(__name__)\n").getFirstChild());
    assertNull(producer.createConfigurationFromContext(context));   // Flask not enabled: nothing is produced

    box.doClick();
    assertEquals(ThreeStateCheckBox.State.SELECTED, box.getState());
    box.doClick();
    assertEquals(ThreeStateCheckBox.State.NOT_SELECTED, box.getState());   // a click never goes back to "don't care"
    assertTrue(page.isModified());
    // Applying the off state stores false, not null, and leaves the page unmodified against the
    // stored value.
    page.apply();
    assertEquals(false, flask.getEnabled());
    assertFalse(page.isModified());
    // From off, a click turns the box on, and apply stores true.
    box.doClick();
    page.apply();
    assertEquals(true, flask.getEnabled());
  }
}
