// Stand-in for the IDE host's VirtualFileManager: the file systems the descriptors register
// (<virtualFileSystem key=...>) and the VFS_CHANGES topic.
package com.intellij.openapi.vfs;

import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter;
import com.intellij.openapi.extensions.impl.ExtensionsAreaImpl;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.util.messages.Topic;

public class VirtualFileManager {
  public static final Topic<BulkFileListener> VFS_CHANGES = new Topic<>("NewVirtualFileSystem changes", BulkFileListener.class);
  private static final VirtualFileManager INSTANCE = new VirtualFileManager();
  /** Changes when files or folders are made, removed, renamed or moved (never here). */
  public static final com.intellij.openapi.util.ModificationTracker VFS_STRUCTURE_MODIFICATIONS = () -> 0;

  public static VirtualFileManager getInstance() {
    return INSTANCE;
  }

  /**
   * Ignores the listener, so no events ever reach it, unlike the host's.
   */
  public void addVirtualFileListener(VirtualFileListener listener, com.intellij.openapi.Disposable parentDisposable) {
  }

  public VirtualFileSystem getFileSystem(String protocol) {
    for (ExtensionComponentAdapter<VirtualFileSystem> adapter : ExtensionsAreaImpl.getInstance().<VirtualFileSystem>getAdapters("com.intellij.virtualFileSystem")) {
      if (protocol.equals(adapter.getAttribute("key"))) return adapter.getInstance();
    }
    return null;
  }
}
