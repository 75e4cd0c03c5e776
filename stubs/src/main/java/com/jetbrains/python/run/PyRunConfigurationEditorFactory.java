// Stand-in for the host Python plug-in's PyRunConfigurationEditorFactory: makes a section of a Python run
// configuration's editor.
package com.jetbrains.python.run;

import com.intellij.openapi.options.SettingsEditor;

public interface PyRunConfigurationEditorFactory {
  SettingsEditor<AbstractPythonRunConfiguration<?>> createEditor(AbstractPythonRunConfiguration<?> configuration);
}
