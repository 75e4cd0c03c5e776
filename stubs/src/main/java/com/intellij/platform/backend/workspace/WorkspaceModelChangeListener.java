// Stand-in for the IDE host's WorkspaceModelChangeListener: told of workspace-model changes.
package com.intellij.platform.backend.workspace;

import com.intellij.platform.workspace.storage.VersionedStorageChange;

public interface WorkspaceModelChangeListener {
  default void changed(VersionedStorageChange event) {
  }
}
