// Stand-in for the IDE host's PyPossibleClassMember: only what this plug-in calls (the host Python plug-in's).
package com.jetbrains.python.psi;

public interface PyPossibleClassMember {
  PyClass getContainingClass();
}
