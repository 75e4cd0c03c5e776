// Stand-in for the host Python plug-in's PyRequirementRelation: how a requirement compares versions.
package com.jetbrains.python.packaging.requirement;

public enum PyRequirementRelation {
  GTE
}
