// Stand-in for the host Python plug-in's PyRequirement: a package requirement by name (and version relation).
package com.jetbrains.python.packaging;

public class PyRequirement {
  private final String myName;

  private final com.jetbrains.python.packaging.requirement.PyRequirementRelation myRelation;
  private final String myVersion;

  public PyRequirement(String name) {
    this(name, null, null);
  }

  public PyRequirement(String name, com.jetbrains.python.packaging.requirement.PyRequirementRelation relation, String version) {
    myName = name;
    myRelation = relation;
    myVersion = version;
  }

  /** Whether a version meets the relation (dotted numbers compared part by part). */
  public boolean acceptsVersion(String version) {
    if (myRelation == null || version == null) return myRelation == null;
    String[] have = version.split("\\."), want = myVersion.split("\\.");
    int cmp = 0;
    for (int i = 0; i < Math.max(have.length, want.length) && cmp == 0; i++) {
      int a = i < have.length && have[i].matches("\\d+") ? Integer.parseInt(have[i]) : 0;
      int b = i < want.length && want[i].matches("\\d+") ? Integer.parseInt(want[i]) : 0;
      cmp = Integer.compare(a, b);
    }
    return myRelation == com.jetbrains.python.packaging.requirement.PyRequirementRelation.EQ ? cmp == 0 : cmp >= 0;
  }

  public String getName() {
    return myName;
  }
}
