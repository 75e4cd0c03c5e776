// Stand-in for the IDE host's PyClassInheritorsSearch: only what this plug-in calls.
package com.jetbrains.python.psi.search;

import com.intellij.util.Query;
import com.jetbrains.python.psi.PyClass;

import java.util.Collection;
import java.util.Collections;

public final class PyClassInheritorsSearch {
  private PyClassInheritorsSearch() {
  }

  /** The subclasses of the class; the stand-in indexes no classes, so none. */
  public static Query<PyClass> search(PyClass superClass, boolean checkDeepInheritance) {
    return new Query<PyClass>() {
      @Override
      public Collection<PyClass> findAll() {
        return Collections.emptyList();
      }
    };
  }
}
