// Stand-in for the host Python plug-in's PythonPackage: an installed package's name and version.
package com.jetbrains.python.packaging.common;

public class PythonPackage {
  private final String myName;
  private final String myVersion;

  public PythonPackage(String name, String version) {
    myName = name;
    myVersion = version;
  }

  public String getName() { return myName; }

  public String getVersion() { return myVersion; }
}
