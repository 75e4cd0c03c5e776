// Stand-in for the host Python plug-in's PyRunConfigurationEditorExtension: adds a section to the editors of Python
// run configurations it accepts.
package com.jetbrains.python.run;

import com.intellij.openapi.extensions.ExtensionPointName;

public interface PyRunConfigurationEditorExtension {
  ExtensionPointName<PyRunConfigurationEditorExtension> EP_NAME = ExtensionPointName.create("Pythonid.runConfigurationEditorExtension");

  PyRunConfigurationEditorFactory accepts(AbstractPythonRunConfiguration<?> configuration);
}
