// Stand-in for the host Python plug-in's PyTupleAssignmentBalanceInspection (its checks are not stood in for).
package com.jetbrains.python.inspections;

public class PyTupleAssignmentBalanceInspection extends PyInspection {
}
