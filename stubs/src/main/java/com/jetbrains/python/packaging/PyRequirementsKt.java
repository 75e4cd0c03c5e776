// Stand-in for the host Python plug-in's PyRequirements.kt facade: a requirement from name, relation and version.
package com.jetbrains.python.packaging;

import com.jetbrains.python.packaging.requirement.PyRequirementRelation;

public final class PyRequirementsKt {
  private PyRequirementsKt() {
  }

  public static PyRequirement pyRequirement(String name, PyRequirementRelation relation, String version) {
    return new PyRequirement(name, relation, version);
  }
}
