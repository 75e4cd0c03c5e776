// Stand-in for the host Python plug-in's PyMethodMayBeStaticInspection (its checks are not stood in for).
package com.jetbrains.python.inspections;

public class PyMethodMayBeStaticInspection extends PyInspection {
}
