// Stand-in for the IDE host's ProjectManagerListener: told when a project opens.
package com.intellij.openapi.project;

public interface ProjectManagerListener {
  default void projectOpened(Project project) {
  }
}
