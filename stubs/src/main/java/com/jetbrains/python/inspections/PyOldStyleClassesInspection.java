// Stand-in for the host Python plug-in's PyOldStyleClassesInspection (its checks are not stood in for).
package com.jetbrains.python.inspections;

public class PyOldStyleClassesInspection extends PyInspection {
}
