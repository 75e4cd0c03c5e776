/*
 * Lists the Flask versions that features are checked against. matches is true when a package
 * satisfies flask >= that version, e.g. 0.12 for V_0_12.
 */
package com.jetbrains.flask.runServer

import com.jetbrains.python.packaging.PyPackage
import com.jetbrains.python.packaging.PyRequirement
import com.jetbrains.python.packaging.requirement.PyRequirementRelation

enum class FlaskVersion(internal val version: String) {
  V_0_8("0.8"),
  V_0_12("0.12"),
  V_0_13("0.13dev");

  fun matches(pyPackage: PyPackage): Boolean {
    return pyPackage.matches(PyRequirement("flask", PyRequirementRelation.GTE, version))
  }
}
