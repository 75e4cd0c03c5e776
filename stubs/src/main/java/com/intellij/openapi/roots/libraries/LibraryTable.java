// Stand-in for the IDE host's LibraryTable: the libraries of a project, made by name.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.roots.OrderRootType;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LibraryTable {
  private final List<Library> myLibraries = new ArrayList<>();

  /**
   * No write action is required here, unlike the host's library table, which asserts one.
   */
  public Library createLibrary(String name) {
    Library library = new PlainLibrary(name);
    myLibraries.add(library);
    return library;
  }

  public Library getLibraryByName(String name) {
    for (Library library : myLibraries) if (library.getName().equals(name)) return library;
    return null;
  }

  public Library[] getLibraries() {
    return myLibraries.toArray(new Library[0]);
  }

  private static final class PlainLibrary implements Library {
    private final String myName;
    private final Map<OrderRootType, List<String>> myRoots = new LinkedHashMap<>();

    PlainLibrary(String name) {
      myName = name;
    }

    @Override public String getName() { return myName; }

    @Override
    public String[] getUrls(OrderRootType rootType) {
      return myRoots.getOrDefault(rootType, List.of()).toArray(new String[0]);
    }

    @Override
    public ModifiableModel getModifiableModel() {
      Map<OrderRootType, List<String>> added = new LinkedHashMap<>();
      return new ModifiableModel() {
        @Override
        public String[] getUrls(OrderRootType rootType) {
          // Only committed roots are returned here; the host's modifiable model also lists roots
          // added but not yet committed.
          return PlainLibrary.this.getUrls(rootType);
        }

        @Override
        public void addRoot(String url, OrderRootType rootType) {
          added.computeIfAbsent(rootType, t -> new ArrayList<>()).add(url);
        }

        @Override
        public void commit() {
          added.forEach((type, urls) -> myRoots.computeIfAbsent(type, t -> new ArrayList<>()).addAll(urls));
          added.clear();
        }
      };
    }
  }
}
