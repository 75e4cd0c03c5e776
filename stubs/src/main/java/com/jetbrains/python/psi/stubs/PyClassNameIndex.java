// Stand-in for the host Python plug-in's PyClassNameIndex: a class found by qualified name among the project's
// Python files, else the project interpreter's (module path under the project root or an import path folder, then
// class names).
package com.jetbrains.python.psi.stubs;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyStatement;
import com.jetbrains.python.psi.PyStatementList;

import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class PyClassNameIndex {
  private PyClassNameIndex() {
  }

  /** The classes of that short name in the project's Python files (library files are not indexed here). */
  public static Collection<PyClass> find(String name, Project project, boolean includeNonProjectItems) {
    // includeNonProjectItems is ignored in this stub. The plug-in's index also gives library
    // classes when it is true.
    List<PyClass> result = new ArrayList<>();
    for (PyClass aClass : projectClasses(project)) {
      if (name.equals(aClass.getName())) result.add(aClass);
    }
    return result;
  }

  public static Collection<String> allKeys(Project project) {
    Set<String> result = new LinkedHashSet<>();
    for (PyClass aClass : projectClasses(project)) {
      if (aClass.getName() != null) result.add(aClass.getName());
    }
    return result;
  }

  private static List<PyClass> projectClasses(Project project) {
    List<PyClass> result = new ArrayList<>();
    VirtualFile root = project.getBaseDir();
    if (root == null) return result;
    for (VirtualFile file : VfsUtil.collectChildrenRecursively(root)) {
      if (file.isDirectory() || !"py".equals(file.getExtension())) continue;
      PsiFile psi = PsiManager.getInstance(project).findFile(file);
      if (psi instanceof PyFile) result.addAll(PsiTreeUtil.findChildrenOfType(psi, PyClass.class));
    }
    return result;
  }

  /** The class of that qualified name under the project folder, else on the project interpreter's import path. */
  public static PyClass findClass(String qName, Project project) {
    if (project.getBaseDir() != null) {
      PyClass found = findClass(qName, project, project.getBaseDir());
      if (found != null) return found;
    }
    for (VirtualFile root : com.jetbrains.python.psi.impl.PyTargetExpressionImpl.importRoots(project)) {
      PyClass found = findClass(qName, project, root);
      if (found != null) return found;
    }
    return null;
  }

  private static PyClass findClass(String qName, Project project, VirtualFile root) {
    List<String> components = Arrays.asList(qName.split("\\."));
    for (int split = components.size() - 1; split > 0; split--) {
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

}
