package com.jetbrains.pythonpro.example;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.jetbrains.flask.configuration.FlaskConfiguration;
import com.jetbrains.python.console.PyConsoleOptions;
import com.jetbrains.python.console.PyConsoleOptionsProvider;
import com.jetbrains.python.sdk.PythonSdkType;
import java.awt.Component;
import java.awt.Container;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * {@code flask-settings}: the Flask settings page (Languages & Frameworks > Flask) of the project's Python module, made
 * from its registration: the "Flask integration" check box clicked and applied, and the module's Flask setting before
 * and after.
 * {@code flask-console [interpreter]}: the Flask console's registered options provider: whether it applies to the
 * project (Flask installed in the interpreter, default /usr/bin/python3), its name, start script and environment.
 */
final class FlaskView {
  private FlaskView() {
  }

  /**
   * The interpreter is always /usr/bin/python3 here; args are not read.
   */
  static void settings(Project project, List<String> args) throws Exception {
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "/usr/bin/python3", null));
    // Only the first module is used; a project with no modules throws
    // ArrayIndexOutOfBoundsException.
    FlaskConfiguration flask = ModuleManager.getInstance(project).getModules()[0].getService(FlaskConfiguration.class);
    // The page is found by its registration id and created for the project; it throws when no
    // registration has that id.
    Configurable page = new ExtensionPointName<Configurable>("com.intellij.projectConfigurable").getRegistrations().stream()
      .filter(r -> "settings.frameworks.flask".equals(r.getAttribute("id"))).findFirst().orElseThrow().createInstance(project);
    JComponent component = page.createComponent();
    System.out.println("Flask enabled for the module: " + flask.getEnabled());
    // Every AbstractButton in the tree is clicked once, depth first, not just the check box.
    click(component);
    System.out.println("modified after a click: " + page.isModified());
    // Applied before the module's setting is read again, so the second line shows the applied
    // value.
    page.apply();
    Screens.show("Settings: " + page.getDisplayName(), component);
    System.out.println("Flask enabled for the module after Apply: " + flask.getEnabled());
  }

  private static void click(Component c) {
    // A button is clicked and its own children are not visited.
    if (c instanceof AbstractButton button) button.doClick();
    else if (c instanceof Container container) for (Component child : container.getComponents()) click(child);
  }

  static void console(Project project, List<String> args) {
    String interpreter = args.isEmpty() ? "/usr/bin/python3" : args.get(0);
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), interpreter, null));
    for (PyConsoleOptionsProvider provider : PyConsoleOptionsProvider.EP_NAME.getExtensionList()) {
      System.out.println("console: " + provider.getName() + " (applies to the project: " + provider.isApplicableTo(project) + ")");
      PyConsoleOptions.PyConsoleSettings settings = provider.getSettings(project);
      System.out.println("  environment: " + settings.getEnvs());
      // indent(4) also ends the script with a newline, hence print.
      System.out.print("  start script:\n" + settings.getCustomStartScript().indent(4));
    }
  }
}
