/*
 * Connects Docker SDKs to remote skeleton generation: it accepts SDKs whose remote connection type
 * is the Docker credentials type and builds a PyDockerSkeletonGenerator for them from the project,
 * skeleton path and SDK.
 */
package com.jetbrains.python.docker;

import com.intellij.docker.remote.DockerCredentialsType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;
import com.jetbrains.python.remote.PyRemoteSkeletonGeneratorFactory;

import java.awt.Component;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyDockerSkeletonGeneratorFactory extends PyRemoteSkeletonGeneratorFactory {

  @Override
  public boolean supports(@NotNull PyRemoteSdkAdditionalDataBase sdkAdditionalData) {
    // An identity comparison with the shared credentials-type instance, so only that exact object
    // matches.
    return sdkAdditionalData.getRemoteConnectionType() == DockerCredentialsType.getInstance();
  }

  @Override
  public PyDockerSkeletonGenerator createRemoteSkeletonGenerator(@Nullable Project project,
                                                                 @Nullable Component ownerComponent,
                                                                 @NotNull Sdk sdk,
                                                                 String skeletonPath) {
    // The owner component is not used.
    return new PyDockerSkeletonGenerator(project, skeletonPath, sdk);
  }
}
