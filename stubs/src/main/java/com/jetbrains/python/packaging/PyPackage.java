// Stand-in for the host Python plug-in's PyPackage: an installed package and its version.
package com.jetbrains.python.packaging;

public class PyPackage {
  private final String myName;
  private final String myVersion;

  public PyPackage(String name, String version) {
    myName = name;
    myVersion = version;
  }

  public String getName() {
    return myName;
  }

  public String getVersion() {
    return myVersion;
  }

  /** Whether this package is the one required and its version is at least the one asked for (GTE only here). */
  public boolean matches(PyRequirement requirement) {
    return requirement.getName().equalsIgnoreCase(myName) && requirement.acceptsVersion(myVersion);
  }
}
