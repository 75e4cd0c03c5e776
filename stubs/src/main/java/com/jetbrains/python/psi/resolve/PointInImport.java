// Stand-in for the host Python plug-in's PointInImport: only what this plug-in calls.
package com.jetbrains.python.psi.resolve;

public enum PointInImport {
  NONE, AS_MODULE, AS_NAME
}
