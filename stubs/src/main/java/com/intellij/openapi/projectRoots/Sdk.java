// Stand-in for the IDE host's Sdk: a named interpreter with a home path, additional data and its import path folders as class roots.
package com.intellij.openapi.projectRoots;

public interface Sdk {
  String getName();

  String getHomePath();

  /** Its class roots: the folders of the interpreter's import path (its sys.path), none where it can't be run. */
  default com.intellij.openapi.roots.RootProvider getRootProvider() {
    return new com.intellij.openapi.roots.RootProvider() {
      @Override
      public com.intellij.openapi.vfs.VirtualFile[] getFiles(com.intellij.openapi.roots.OrderRootType rootType) {
        String home = getHomePath();
        if (rootType != com.intellij.openapi.roots.OrderRootType.CLASSES || home == null) return com.intellij.openapi.vfs.VirtualFile.EMPTY_ARRAY;
        java.util.List<com.intellij.openapi.vfs.VirtualFile> roots = new java.util.ArrayList<>();
        // Computed anew on each call; the IDE returns roots stored with the SDK.
        for (String path : com.jetbrains.python.psi.impl.PyTargetExpressionImpl.importPaths(home)) {
          com.intellij.openapi.vfs.VirtualFile root = com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(path);
          if (root != null && root.isDirectory()) roots.add(root);
        }
        return roots.toArray(com.intellij.openapi.vfs.VirtualFile.EMPTY_ARRAY);
      }
    };
  }

  String getVersionString();

  SdkTypeId getSdkType();

  SdkAdditionalData getSdkAdditionalData();

  SdkModificator getSdkModificator();
}
