// Stand-in for the IDE host's PyDecoratable: only what this plug-in calls (the host Python plug-in's).
package com.jetbrains.python.psi;

public interface PyDecoratable extends PyElement {
  PyDecoratorList getDecoratorList();
}
