// Stand-in for the host Python plug-in's PyUnusedLocalInspection (its checks are not stood in for).
package com.jetbrains.python.inspections;

public class PyUnusedLocalInspection extends PyInspection {
}
