// Stand-in for the web-deployment plug-in's WebDeploymentTopics: only what this plug-in calls.
package com.jetbrains.plugins.webDeployment;

import com.intellij.util.messages.Topic;

public final class WebDeploymentTopics {
  public interface DeploymentConfigListener {
    void deploymentConfigChanged();
  }

  public static final Topic<DeploymentConfigListener> DEPLOYMENT_CONFIG = new Topic<>("deployment config", DeploymentConfigListener.class);

  private WebDeploymentTopics() {
  }
}
