// Stand-in for the host Python plug-in's DataViewerCommandBuilder: a data viewer command for the debugged process.
package com.jetbrains.python.debugger.pydev.dataviewer;

import com.jetbrains.python.debugger.PyDebugValue;

import java.io.File;

public class DataViewerCommandBuilder {
  private final String myAction;
  private final PyDebugValue myValue;
  private final File myFile;

  private DataViewerCommandBuilder(String action, PyDebugValue value, File file) {
    myAction = action;
    myValue = value;
    myFile = file;
  }

  /** Export of the value to a CSV or TSV file. */
  public static DataViewerCommandBuilder initExportCommand(PyDebugValue value, File file) {
    return new DataViewerCommandBuilder("EXPORT", value, file);
  }

  public String getAction() { return myAction; }

  public PyDebugValue getValue() { return myValue; }

  public File getFile() { return myFile; }
}
