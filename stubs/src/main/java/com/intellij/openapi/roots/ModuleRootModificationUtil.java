// Stand-in for the IDE host's ModuleRootModificationUtil: changes to a module's dependencies.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.vfs.VirtualFile;

public final class ModuleRootModificationUtil {
  private ModuleRootModificationUtil() {
  }

  /** The module depends on the library from now on. */
  public static void addDependency(Module module, Library library) {
    ModuleRootManager.getInstance(module).orderEntries().add(new LibraryOrderEntry() {
      @Override public String getLibraryName() { return library.getName(); }

      @Override public Library getLibrary() { return library; }

      // Empty here; the IDE gives the library's roots.
      @Override public VirtualFile[] getRootFiles(OrderRootType type) { return VirtualFile.EMPTY_ARRAY; }

      @Override public <R> R accept(RootPolicy<R> policy, R initialValue) { return initialValue; }
    });
  }
}
