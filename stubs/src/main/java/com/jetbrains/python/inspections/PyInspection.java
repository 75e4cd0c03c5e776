// Stand-in for the host Python plug-in's PyInspection: the base of its Python inspections (a LocalInspectionTool).
package com.jetbrains.python.inspections;

public abstract class PyInspection extends com.intellij.codeInspection.LocalInspectionTool {
}
