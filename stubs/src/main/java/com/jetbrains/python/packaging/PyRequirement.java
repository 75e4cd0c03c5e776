// Stand-in for the host Python plug-in's PyRequirement: a package requirement by name.
package com.jetbrains.python.packaging;

public class PyRequirement {
  private final String myName;

  public PyRequirement(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }
}
