// Stand-in for the IDE host's workspace-model VersionedStorageChange: the entity changes between two snapshots.
package com.intellij.platform.workspace.storage;

import java.util.List;

public interface VersionedStorageChange {
  EntityStorageSnapshot getStorageBefore();

  EntityStorageSnapshot getStorageAfter();

  <T> List<EntityChange<T>> getChanges(Class<T> entityClass);
}
