// Stand-in for the host Python plug-in's PyUnboundLocalVariableInspection (its checks are not stood in for).
package com.jetbrains.python.inspections;

public class PyUnboundLocalVariableInspection extends PyInspection {
}
