// Stand-in for the host Python plug-in's PyShadowingNamesInspection (its checks are not stood in for).
package com.jetbrains.python.inspections;

public class PyShadowingNamesInspection extends PyInspection {
}
