// Stand-in for the host Python plug-in's PyPackage: an installed package and its version.
package com.jetbrains.python.packaging;

public class PyPackage {
  private final String myName;
  private final String myVersion;

  public PyPackage(String name, String version) {
    myName = name;
    myVersion = version;
  }

  public String getName() { return myName; }

  public String getVersion() { return myVersion; }

  public boolean matches(PyRequirement requirement) {
    return myName.equalsIgnoreCase(requirement.getName()) && requirement.match(myVersion);
  }
}
