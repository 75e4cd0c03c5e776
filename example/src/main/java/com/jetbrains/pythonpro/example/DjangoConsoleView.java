package com.jetbrains.pythonpro.example;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.console.PythonConsoleRunnerFactory;
import java.awt.Component;
import java.awt.Container;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * {@code python-console [interpreter] [flask]}: the Python console the registered console runner factory makes. Sets
 * the interpreter (default /usr/bin/python3) as the project SDK and prints the console the factory picks for the
 * project as opened (a Django project folder such as example/project/django_site gets its Django facet on opening): its
 * kind, working directory, Django settings variable and setup statements. With {@code flask}, "Flask integration" is
 * ticked on the Flask settings page and applied first, which gives the module Flask support.
 */
final class DjangoConsoleView {
  private DjangoConsoleView() {
  }

  static void show(Project project, List<String> options) throws Exception {
    // "flask" may appear anywhere and any number of times. The other arguments keep their order,
    // so the first of them is the interpreter.
    List<String> args = options.stream().filter(a -> !a.equals("flask")).toList();
    String interpreter = args.isEmpty() ? "/usr/bin/python3" : args.get(0);
    DjangoServerView.djangoModule(project, interpreter);
    // A shorter filtered list means "flask" was given at least once.
    if (args.size() < options.size()) flask(project);
    PythonConsoleRunnerFactory factory = PythonConsoleRunnerFactory.getInstance();
    System.out.println("console runner factory: " + factory.getClass().getName());
    print(project.getName(), factory, project);
  }

  /** "Flask integration" ticked on the Flask settings page made from its registration, and applied. */
  private static void flask(Project project) throws Exception {
    // The page is made from its registration, found by id. If it is not registered, orElseThrow
    // ends the command.
    Configurable page = new ExtensionPointName<Configurable>("com.intellij.projectConfigurable").getRegistrations().stream()
      .filter(r -> "settings.frameworks.flask".equals(r.getAttribute("id"))).findFirst().orElseThrow().createInstance(project);
    JComponent component = page.createComponent();
    // The component is created first so that reset fills its controls.
    page.reset();
    // The first button found depth-first is taken to be the "Flask integration" box.
    AbstractButton box = box(component);
    // The box is clicked only when it is unticked, because a click on a ticked box would clear it.
    if (!box.isSelected()) box.doClick();
    System.out.println("settings: " + page.getDisplayName() + " integration ticked, modified: " + page.isModified());
    page.apply();
  }

  private static AbstractButton box(Component c) {
    if (c instanceof AbstractButton button) return button;
    for (Component child : c instanceof Container container ? container.getComponents() : new Component[0]) {
      AbstractButton found = box(child);
      if (found != null) return found;
    }
    return null;
  }

  /** The console the factory's runner opens, as the host opens it. */
  private static void print(String title, PythonConsoleRunnerFactory factory, Project project) {
    // The title is only printed.
    System.out.println(title + ":");
    factory.createConsoleRunner(project, null).open();
  }
}
