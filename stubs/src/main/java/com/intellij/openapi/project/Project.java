// Stand-in for the IDE host's Project: only what this plug-in calls.
package com.intellij.openapi.project;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;

public interface Project {
  String getName();

  String getBasePath();

  VirtualFile getBaseDir();

  <T> T getService(Class<T> serviceClass);

  /** The project's message bus: its topics reach the descriptor's <projectListeners>. */
  default com.intellij.util.messages.MessageBus getMessageBus() {
    // Null here; the IDE's projects always have one.
    return null;
  }

  /** Where the project's settings are kept (its .idea folder). */
  default String getProjectFilePath() {
    return getBasePath() == null ? null : getBasePath() + "/.idea/misc.xml";
  }

  default boolean isDisposed() {
    return false;
  }

  default Condition<?> getDisposed() {
    return o -> isDisposed();
  }
}
