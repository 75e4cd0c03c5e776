// Stand-in for the host Python plug-in's PyFrameAccessor: evaluation in a frame of the debugged process or console.
package com.jetbrains.python.debugger;

import com.jetbrains.python.debugger.pydev.dataviewer.DataViewerCommandBuilder;
import com.jetbrains.python.debugger.pydev.dataviewer.DataViewerCommandResult;

public interface PyFrameAccessor {
  PyDebugValue evaluate(String expression, boolean execute, boolean doTrunc) throws PyDebuggerException;

  /** The cells of an array-like value. */
  ArrayChunk getArrayItems(PyDebugValue var, int rowOffset, int colOffset, int rows, int cols, String format) throws PyDebuggerException;

  DataViewerCommandResult executeDataViewerCommand(DataViewerCommandBuilder builder) throws PyDebuggerException;
}
