// Stand-in for the host Python plug-in's PyAddSdkProvider: contributes a view to the add-interpreter dialog.
package com.jetbrains.python.sdk.add;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.UserDataHolder;
import java.util.List;

public interface PyAddSdkProvider {
  ExtensionPointName<PyAddSdkProvider> EP_NAME = ExtensionPointName.create("Pythonid.pyAddSdkProvider");

  PyAddSdkView createView(Project project, Module module, String newProjectPath, List<Sdk> existingSdks, UserDataHolder context);
}
