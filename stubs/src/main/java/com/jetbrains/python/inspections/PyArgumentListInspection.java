// Stand-in for the host Python plug-in's PyArgumentListInspection (its checks are not stood in for).
package com.jetbrains.python.inspections;

public class PyArgumentListInspection extends PyInspection {
}
