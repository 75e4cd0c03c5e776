// Stand-in for the IDE host's FrameworkVersion: a version of a framework to add.
package com.intellij.ide.util.frameworkSupport;

public class FrameworkVersion {
  private final String myVersionName;

  public FrameworkVersion(String versionName) {
    myVersionName = versionName;
  }

  public String getVersionName() {
    return myVersionName;
  }
}
