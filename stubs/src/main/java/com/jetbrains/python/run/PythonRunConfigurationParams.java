// Stand-in for the host Python plug-in's PythonRunConfigurationParams: a Python script run's settings.
package com.jetbrains.python.run;

public interface PythonRunConfigurationParams {
  AbstractPythonRunConfigurationParams getBaseParams();

  String getScriptName();
}
