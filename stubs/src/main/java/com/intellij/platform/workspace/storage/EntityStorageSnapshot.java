// Stand-in for the IDE host's workspace-model EntityStorageSnapshot: the entities at one moment.
package com.intellij.platform.workspace.storage;

public interface EntityStorageSnapshot {
}
