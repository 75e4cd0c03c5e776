// Stand-in for the host Python plug-in's PyRequirement: a package requirement by name (and version relation).
package com.jetbrains.python.packaging;

import com.jetbrains.python.packaging.requirement.PyRequirementRelation;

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
    // Any relation but EQ counts as >=; the host also tells <, <=, > and !=.
    return myRelation == com.jetbrains.python.packaging.requirement.PyRequirementRelation.EQ ? cmp == 0 : cmp >= 0;
  }

  /** The first of the packages that meets this requirement, else null. */
  public PyPackage match(java.util.Collection<? extends PyPackage> packages) {
    for (PyPackage pyPackage : packages) {
      if (pyPackage.matches(this)) return pyPackage;
    }
    return null;
  }

  public String getName() {
    return myName;
  }

  /** As a requirements file writes it, e.g. "Django>=1.7". */
  @Override
  public String toString() {
    // Any relation but EQ is written as >=.
    return myRelation == null ? myName : myName + (myRelation == PyRequirementRelation.EQ ? "==" : ">=") + myVersion;
  }

  /** Compares numeric release parts; a pre-release tag ("dev") counts as below the release. */
  boolean match(String version) {
    if (myVersion == null) return true;
    String[] have = version.split("\\."), want = myVersion.split("\\.");
    for (int i = 0; i < Math.max(have.length, want.length); i++) {
      double h = part(have, i), w = part(want, i);
      if (h != w) return h > w;
    }
    return true;
  }

  private static double part(String[] parts, int i) {
    if (i >= parts.length) return 0;
    String digits = parts[i].replaceAll("\\D.*", "");
    return (digits.isEmpty() ? 0 : Integer.parseInt(digits)) - (digits.length() < parts[i].length() ? 0.5 : 0);
  }
}
