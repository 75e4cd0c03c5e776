// Stand-in for the host Python plug-in's PyRequirementRelation.
package com.jetbrains.python.packaging.requirement;

/**
 * Only GTE and EQ exist here; the host plug-in's enum has further relations.
 */
public enum PyRequirementRelation {
  GTE, EQ
}
