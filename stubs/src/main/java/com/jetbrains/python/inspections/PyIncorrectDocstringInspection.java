// Stand-in for the host Python plug-in's PyIncorrectDocstringInspection (its checks are not stood in for).
package com.jetbrains.python.inspections;

public class PyIncorrectDocstringInspection extends PyInspection {
}
