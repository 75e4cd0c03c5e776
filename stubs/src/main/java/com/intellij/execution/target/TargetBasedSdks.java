// Stand-in for the IDE host's TargetBasedSdks: is an SDK on a target of a given type.
package com.intellij.execution.target;

import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.target.PyTargetAwareAdditionalData;

public final class TargetBasedSdks {
  private TargetBasedSdks() {
  }

  /** The request of the SDK's target configuration. */
  public static TargetEnvironmentRequest getTargetEnvironmentRequest(PyTargetAwareAdditionalData data, com.intellij.openapi.project.Project project) {
    TargetEnvironmentConfiguration configuration = data.getTargetEnvironmentConfiguration();
    return configuration == null ? null : configuration.createEnvironmentRequest(project);
  }

  public static boolean isBasedOnTargetType(Sdk sdk, String typeId) {
    return sdk.getSdkAdditionalData() instanceof PyTargetAwareAdditionalData data && data.getTargetEnvironmentConfiguration() != null &&
           typeId.equals(data.getTargetEnvironmentConfiguration().getTypeId());
  }
}
