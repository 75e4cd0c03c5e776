// Stand-in for the web-deployment plug-in's DeploymentConfigurable: the deployment settings page.
package com.jetbrains.plugins.webDeployment.ui.config;

public class DeploymentConfigurable {
}
