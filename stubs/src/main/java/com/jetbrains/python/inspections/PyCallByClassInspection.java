// Stand-in for the host Python plug-in's PyCallByClassInspection (its checks are not stood in for).
package com.jetbrains.python.inspections;

public class PyCallByClassInspection extends PyInspection {
}
