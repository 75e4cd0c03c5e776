// Stand-in for the host Python plug-in's PyNoneFunctionAssignmentInspection (its checks are not stood in for).
package com.jetbrains.python.inspections;

public class PyNoneFunctionAssignmentInspection extends PyInspection {
}
