// Stand-in for the IDE host's LibraryTablesRegistrar: each project's library table.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.project.Project;
import java.util.Map;
import java.util.WeakHashMap;

public class LibraryTablesRegistrar {
  private static final LibraryTablesRegistrar ourInstance = new LibraryTablesRegistrar();
  private final Map<Project, LibraryTable> myTables = new WeakHashMap<>();

  public static LibraryTablesRegistrar getInstance() {
    return ourInstance;
  }

  public synchronized LibraryTable getLibraryTable(Project project) {
    return myTables.computeIfAbsent(project, p -> new LibraryTable());
  }
}
