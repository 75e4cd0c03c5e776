// Stand-in for the host Python plug-in's PyCallingNonCallableInspection (its checks are not stood in for).
package com.jetbrains.python.inspections;

public class PyCallingNonCallableInspection extends PyInspection {
}
