// Stand-in for the host Python plug-in's PythonModuleExecution: "python -m <module> arguments" on a target.
package com.jetbrains.python.run;

public class PythonModuleExecution extends PythonExecution {
  private String myModuleName;

  public String getModuleName() { return myModuleName; }

  public void setModuleName(String moduleName) { myModuleName = moduleName; }
}
