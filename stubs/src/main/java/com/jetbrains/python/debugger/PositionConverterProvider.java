// Stand-in for the host Python plug-in's PositionConverterProvider: a process handler that maps debugger positions.
package com.jetbrains.python.debugger;

public interface PositionConverterProvider {
  PyPositionConverter createPositionConverter(PyDebugProcess debugProcess);
}
