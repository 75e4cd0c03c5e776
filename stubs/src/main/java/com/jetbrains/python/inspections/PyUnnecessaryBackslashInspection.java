// Stand-in for the host Python plug-in's PyUnnecessaryBackslashInspection (its checks are not stood in for).
package com.jetbrains.python.inspections;

public class PyUnnecessaryBackslashInspection extends PyInspection {
}
