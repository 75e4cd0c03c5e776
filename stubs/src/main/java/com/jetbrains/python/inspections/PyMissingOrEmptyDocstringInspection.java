// Stand-in for the host Python plug-in's PyMissingOrEmptyDocstringInspection (its checks are not stood in for).
package com.jetbrains.python.inspections;

public class PyMissingOrEmptyDocstringInspection extends PyInspection {
}
