// Stand-in for the host Python plug-in's PyUnresolvedReferenceSkipperExtPoint (extension point
// Pythonid.unresolvedReferenceSkipper).
package com.jetbrains.python.inspections.unresolvedReference;

import com.jetbrains.python.psi.PyImportedNameDefiner;

public interface PyUnresolvedReferenceSkipperExtPoint {
  boolean unusedImportShouldBeSkipped(PyImportedNameDefiner importNameDefiner);
}
