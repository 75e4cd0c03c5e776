// Stand-in for the host Python plug-in's PyRedeclarationInspection (its checks are not stood in for).
package com.jetbrains.python.inspections;

public class PyRedeclarationInspection extends PyInspection {
}
