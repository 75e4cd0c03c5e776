// Stand-in for the remote-SDK plug-in's WebDeploymentCredentialsLanguageContributor: marks a language's deployment support.
package com.jetbrains.plugins.remotesdk;

public interface WebDeploymentCredentialsLanguageContributor {
}
