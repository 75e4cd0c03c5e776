/*
 * Defines a string-keyed stub index that maps a manager name to the target expressions recorded
 * under it, and offers a lookup by that name. KEY is package-private so the manager stub type in
 * this package can write entries under it.
 */
package com.jetbrains.django.model.stubs.manager;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.jetbrains.python.psi.PyTargetExpression;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public final class DjangoManagerIndex extends StringStubIndexExtension<PyTargetExpression> {
  static final StubIndexKey<String, PyTargetExpression> KEY = StubIndexKey.createIndexKey("Django.manager");

  @NotNull
  public StubIndexKey<String, PyTargetExpression> getKey() {
    return KEY;
  }


  @NotNull
  public static Collection<PyTargetExpression> findManagerUsages(@NotNull Project project, @NotNull String managerName) {
    // allScope searches project and library files alike; an unknown name gives an empty
    // collection.
    return StubIndex.getElements(KEY, managerName, project, GlobalSearchScope.allScope(project), PyTargetExpression.class);
  }
}
