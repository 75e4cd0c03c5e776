// Stand-in for the remote-SDK plug-in's WebDeploymentTargetType: the "deployment server" target type.
package com.jetbrains.plugins.remotesdk.target.webDeployment;

import com.intellij.execution.target.TargetEnvironmentType;

public class WebDeploymentTargetType extends TargetEnvironmentType<WebDeploymentTargetEnvironmentConfiguration> {
  public static final String TYPE_ID = "web-deployment";

  public WebDeploymentTargetType() {
    super(TYPE_ID);
  }
}
