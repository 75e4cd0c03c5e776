// Stand-in for the host Python plug-in's PyCompatibilityInspection (its checks are not stood in for).
package com.jetbrains.python.inspections;

public class PyCompatibilityInspection extends PyInspection {
}
