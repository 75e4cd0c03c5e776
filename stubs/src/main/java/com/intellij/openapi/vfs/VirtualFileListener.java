// Stand-in for the IDE host's VirtualFileListener: only the events this plug-in fires.
package com.intellij.openapi.vfs;

import java.util.EventListener;

/**
 * Unlike the host's listener, this one has no move or copy callbacks.
 */
public interface VirtualFileListener extends EventListener {
  default void fileCreated(VirtualFileEvent event) {
  }

  default void beforeFileDeletion(VirtualFileEvent event) {
  }

  default void fileDeleted(VirtualFileEvent event) {
  }

  default void contentsChanged(VirtualFileEvent event) {
  }

  default void beforePropertyChange(VirtualFilePropertyEvent event) {
  }

  default void propertyChanged(VirtualFilePropertyEvent event) {
  }
}
