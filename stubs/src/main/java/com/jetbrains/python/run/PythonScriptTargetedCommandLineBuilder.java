// Stand-in for the host Python plug-in's PythonScriptTargetedCommandLineBuilder: patches a Python run for a target.
package com.jetbrains.python.run;

public interface PythonScriptTargetedCommandLineBuilder {
}
