// Stand-in for the host Python plug-in's PyPositionConverter: source positions between the IDE and the Python process.
package com.jetbrains.python.debugger;

import com.intellij.xdebugger.XSourcePosition;

public interface PyPositionConverter {
  PySourcePosition convertToPython(XSourcePosition position);

  XSourcePosition convertFromPython(PySourcePosition position, String frameName);
}
