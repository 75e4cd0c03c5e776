// Stand-in for the IDE host's ModificationTracker.
package com.intellij.openapi.util;

public interface ModificationTracker {
  long getModificationCount();
}
