// Stand-in for the host Python plug-in's PyUnresolvedReferencesInspection (its checks are not stood in for).
package com.jetbrains.python.inspections.unresolvedReference;

import com.jetbrains.python.inspections.PyInspection;

public class PyUnresolvedReferencesInspection extends PyInspection {
}
