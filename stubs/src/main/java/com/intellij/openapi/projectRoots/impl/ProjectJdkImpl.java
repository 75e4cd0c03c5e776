// Stand-in for the IDE host's ProjectJdkImpl: an Sdk of a name and a home path.
package com.intellij.openapi.projectRoots.impl;

import com.intellij.openapi.projectRoots.Sdk;

public class ProjectJdkImpl implements Sdk {
  private final String myName;
  private final String myHomePath;

  public ProjectJdkImpl(String name, String homePath) {
    myName = name;
    myHomePath = homePath;
  }

  @Override public String getName() { return myName; }

  @Override public String getHomePath() { return myHomePath; }
}
