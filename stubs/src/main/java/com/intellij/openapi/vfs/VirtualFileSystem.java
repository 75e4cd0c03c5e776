// Stand-in for the IDE host's VirtualFileSystem: only what this plug-in calls or overrides.
package com.intellij.openapi.vfs;

import java.io.IOException;

public abstract class VirtualFileSystem {
  public abstract String getProtocol();

  public abstract VirtualFile findFileByPath(String path);

  public abstract VirtualFile refreshAndFindFileByPath(String path);

  public abstract void addVirtualFileListener(VirtualFileListener listener);

  public abstract void removeVirtualFileListener(VirtualFileListener listener);

  public abstract void refresh(boolean asynchronous);

  public abstract boolean isReadOnly();

  protected abstract void deleteFile(Object requestor, VirtualFile file) throws IOException;

  protected abstract void moveFile(Object requestor, VirtualFile file, VirtualFile newParent) throws IOException;

  protected abstract void renameFile(Object requestor, VirtualFile file, String newName) throws IOException;

  protected abstract VirtualFile createChildFile(Object requestor, VirtualFile vDir, String fileName) throws IOException;

  protected abstract VirtualFile createChildDirectory(Object requestor, VirtualFile vDir, String dirName) throws IOException;

  protected abstract VirtualFile copyFile(Object requestor, VirtualFile file, VirtualFile newParent, String copyName) throws IOException;
}
