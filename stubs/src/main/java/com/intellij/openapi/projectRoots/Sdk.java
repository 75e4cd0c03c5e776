// Stand-in for the IDE host's Sdk: an interpreter by name and home path.
package com.intellij.openapi.projectRoots;

public interface Sdk {
  String getName();

  String getHomePath();
}
