// Stand-in for the host Python plug-in's PyProjectSdkConfigurationExtension: offers to configure a module's interpreter.
package com.jetbrains.python.sdk.configuration;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;

public interface PyProjectSdkConfigurationExtension {
  ExtensionPointName<PyProjectSdkConfigurationExtension> EP_NAME = ExtensionPointName.create("Pythonid.projectSdkConfigurationExtension");

  Sdk createAndAddSdkForConfigurator(Module module);

  String getIntention(Module module);

  Sdk createAndAddSdkForInspection(Module module);
}
