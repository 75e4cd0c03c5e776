// Stand-in for the host Python plug-in's PyTestsLocator: finds Python tests from location URLs (none here).
package com.jetbrains.python.testing;

import com.intellij.execution.Location;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Collections;
import java.util.List;

public final class PyTestsLocator {
  public static final PyTestsLocator INSTANCE = new PyTestsLocator();

  private PyTestsLocator() {
  }

  public List<Location<? extends PsiElement>> getLocation(String protocol, String path, Project project, GlobalSearchScope scope) {
    return Collections.emptyList();
  }
}
