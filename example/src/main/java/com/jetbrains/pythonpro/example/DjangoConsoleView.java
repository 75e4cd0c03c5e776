package com.jetbrains.pythonpro.example;

import com.intellij.openapi.project.Project;
import com.jetbrains.python.console.PydevConsoleRunnerFactory;
import com.jetbrains.python.console.PydevConsoleRunnerImpl;
import com.jetbrains.python.console.PythonConsoleRunnerFactory;
import java.util.List;

/**
 * {@code python-console [interpreter]}: the Python console the registered console runner factory makes. Sets the
 * interpreter (default /usr/bin/python3) as the project SDK and prints the console the factory picks for the project
 * as opened (a Django project folder such as example/project/django_site gets its Django facet on opening): its kind,
 * working directory, Django settings variable and setup statements.
 */
final class DjangoConsoleView {
  private DjangoConsoleView() {
  }

  static void show(Project project, List<String> args) {
    String interpreter = args.isEmpty() ? "/usr/bin/python3" : args.get(0);
    DjangoServerView.djangoModule(project, interpreter);
    PythonConsoleRunnerFactory factory = PythonConsoleRunnerFactory.getInstance();
    System.out.println("console runner factory: " + factory.getClass().getName());
    print(project.getName(), factory, project);
  }

  private static void print(String title, PythonConsoleRunnerFactory factory, Project project) {
    PydevConsoleRunnerFactory.ConsoleParameters parameters =
      ((PydevConsoleRunnerImpl)factory.createConsoleRunner(project, null)).getConsoleParameters();
    System.out.println(title + ":");
    System.out.println("  console: " + parameters.getConsoleType().getTitle());
    System.out.println("  interpreter: " + parameters.getSdk().getHomePath());
    if (parameters instanceof PydevConsoleRunnerFactory.ConstantConsoleParameters constant) {
      System.out.println("  working directory: " + constant.getWorkingDir());
      System.out.println("  DJANGO_SETTINGS_MODULE: " + parameters.getEnvs().get("DJANGO_SETTINGS_MODULE"));
      System.out.print("  setup statements:\n" + String.join("\n", constant.getSetupFragment()).indent(4));
    }
  }
}
