// Stand-in for the host Python plug-in's PyInspection: the base of its Python inspections (none runs here).
package com.jetbrains.python.inspections;

public abstract class PyInspection {
}
