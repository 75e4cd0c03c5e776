// Stand-in for the host Python plug-in's PyTargetAwareAdditionalData: a Python SDK on a target environment.
package com.jetbrains.python.target;

import com.intellij.execution.target.TargetEnvironmentConfiguration;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;

public class PyTargetAwareAdditionalData extends PyRemoteSdkAdditionalData {
  private TargetEnvironmentConfiguration myConfiguration;

  public PyTargetAwareAdditionalData(String interpreterPath, TargetEnvironmentConfiguration configuration) {
    super(interpreterPath);
    myConfiguration = configuration;
  }

  public PyTargetAwareAdditionalData(com.jetbrains.python.sdk.flavors.PyFlavorAndData<?, ?> flavorAndData) {
    // Ignores the flavour argument and leaves both path and configuration null, while the host
    // class keeps the flavour.
    this(null, null);
  }

  public TargetEnvironmentConfiguration getTargetEnvironmentConfiguration() {
    return myConfiguration;
  }

  public void setTargetEnvironmentConfiguration(TargetEnvironmentConfiguration configuration) {
    myConfiguration = configuration;
  }
}
