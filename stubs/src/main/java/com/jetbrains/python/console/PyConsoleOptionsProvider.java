// Stand-in for the host Python plug-in's PyConsoleOptionsProvider: a kind of Python console with its own settings
// page (extension point Pythonid.consoleOptionsProvider).
package com.jetbrains.python.console;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

public interface PyConsoleOptionsProvider {
  ExtensionPointName<PyConsoleOptionsProvider> EP_NAME = ExtensionPointName.create("Pythonid.consoleOptionsProvider");

  boolean isApplicableTo(Project project);

  String getName();

  String getHelpTopic();

  PyConsoleOptions.PyConsoleSettings getSettings(Project project);
}
