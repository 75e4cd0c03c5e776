package com.jetbrains.pythonpro.example;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.python.inspections.PythonVisitorFilter;
import com.jetbrains.python.psi.PyElementVisitor;

import java.util.List;

/**
 * {@code python-checks <path>}: which of the host's Python inspections and annotators run in the file, as the host
 * decides it: the ones registered for a language the file's language is a kind of, less those a visitor filter
 * registered for the file's language switches off.
 */
final class PythonChecksView {
  private PythonChecksView() {
  }

  static void show(Project project, List<String> args) {
    PsiFile file = PsiManager.getInstance(project).findFile(project.getBaseDir().findFileByRelativePath(args.get(0)));
    for (String point : List.of("com.intellij.localInspection", "com.intellij.annotator")) {
      // Each registration is read for its attributes first, and only a matching one is
      // instantiated.
      for (ExtensionComponentAdapter<Object> adapter : ExtensionPointName.<Object>create(point).getRegistrations()) {
        String language = adapter.getAttribute("language");
        // Only registrations whose language attribute is exactly "Python"; those without the
        // attribute are skipped.
        if (language == null || !language.equals("Python")) continue;
        Class<?> checkClass = adapter.getInstance().getClass();
        System.out.println("  " + checkClass.getSimpleName() + ": " + (runs(checkClass, file) ? "runs" : "switched off"));
      }
    }
  }

  @SuppressWarnings("unchecked")
  static boolean runs(Class<?> checkClass, PsiFile file) {
    // A check runs unless some filter for the file's language rejects it. With no filters
    // registered, every check runs.
    for (PythonVisitorFilter filter : PythonVisitorFilter.INSTANCE.allForLanguage(file.getLanguage())) {
      // Annotator classes are also passed through this unchecked cast as visitor classes.
      if (!filter.isSupported((Class<? extends PyElementVisitor>)checkClass, file)) return false;
    }
    return true;
  }
}
