// Stand-in for the host Python plug-in's PyTypeCheckerInspection (its checks are not stood in for).
package com.jetbrains.python.inspections;

public class PyTypeCheckerInspection extends PyInspection {
}
