// Stand-in for the host Python plug-in's PyClassNameIndex: a class found by qualified name among the project's
// Python files (module path under the project root, then class names).
package com.jetbrains.python.psi.stubs;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyStatement;
import com.jetbrains.python.psi.PyStatementList;

import java.util.Arrays;
import java.util.List;

public final class PyClassNameIndex {
  private PyClassNameIndex() {
  }

  public static PyClass findClass(String qName, Project project) {
    List<String> components = Arrays.asList(qName.split("\\."));
    VirtualFile root = project.getBaseDir();
    for (int split = components.size() - 1; split > 0 && root != null; split--) {
      String module = String.join("/", components.subList(0, split));
      VirtualFile file = root.findFileByRelativePath(module + ".py");
      if (file == null) file = root.findFileByRelativePath(module + "/__init__.py");
      PsiFile psi = file == null ? null : PsiManager.getInstance(project).findFile(file);
      if (!(psi instanceof PyFile)) continue;
      List<? extends PyStatement> statements = ((PyFile)psi).getStatements();
      PyClass found = null;
      for (String name : components.subList(split, components.size())) {
        found = null;
        for (PyStatement statement : statements) {
          if (statement instanceof PyClass && name.equals(((PyClass)statement).getName())) found = (PyClass)statement;
        }
        if (found == null) break;
        PyStatementList body = found.getStatementList();
        statements = body == null ? List.of() : Arrays.asList(body.getStatements());
      }
      if (found != null) return found;
    }
    return null;
  }

  /** The classes with that short name (the stand-in finds them by qualified-name lookup of the short name). */
  public static java.util.Collection<PyClass> find(String name, Project project, boolean includeNonProjectItems) {
    PyClass pyClass = findClass(name, project);
    return pyClass == null ? java.util.Collections.emptyList() : java.util.Collections.singletonList(pyClass);
  }
}
