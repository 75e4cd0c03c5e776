// Stand-in for the host Python plug-in's PyStatementEffectInspection (its checks are not stood in for).
package com.jetbrains.python.inspections;

public class PyStatementEffectInspection extends PyInspection {
}
