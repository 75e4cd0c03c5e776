// Stand-in for the host Python plug-in's PyClassHasNoInitInspection (its checks are not stood in for).
package com.jetbrains.python.inspections;

public class PyClassHasNoInitInspection extends PyInspection {
}
