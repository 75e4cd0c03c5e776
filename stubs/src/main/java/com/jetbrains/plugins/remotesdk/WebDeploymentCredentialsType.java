// Stand-in for the remote-SDK plug-in's WebDeploymentCredentialsType: credentials of a deployment server.
package com.jetbrains.plugins.remotesdk;

import com.intellij.remote.CredentialsType;
import com.intellij.remote.WebDeploymentCredentialsHolder;

public final class WebDeploymentCredentialsType extends CredentialsType<WebDeploymentCredentialsHolder> {
  private static final WebDeploymentCredentialsType INSTANCE = new WebDeploymentCredentialsType();

  private WebDeploymentCredentialsType() {
    super("Deployment configuration", "deployment");
  }

  public static WebDeploymentCredentialsType getInstance() {
    return INSTANCE;
  }

  @Override
  public WebDeploymentCredentialsHolder createCredentials() {
    return new WebDeploymentCredentialsHolder();
  }
}
