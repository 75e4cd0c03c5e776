// Stand-in for the host Python plug-in's PythonRunParams: the parameters of a Python run.
package com.jetbrains.python.run;

public interface PythonRunParams {
}
