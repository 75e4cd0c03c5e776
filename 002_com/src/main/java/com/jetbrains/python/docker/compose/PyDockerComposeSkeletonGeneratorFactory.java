/*
 * Creates skeleton generators for SDKs whose connection type is Docker Compose, using the same
 * identity check as the process starter. The factory only forwards the project, skeleton path and
 * SDK into a new generator.
 */
package com.jetbrains.python.docker.compose;

import com.intellij.docker.remote.DockerComposeCredentialsType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.docker.PyDockerComposeSkeletonGenerator;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;
import com.jetbrains.python.remote.PyRemoteSkeletonGeneratorFactory;

import java.awt.Component;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyDockerComposeSkeletonGeneratorFactory extends PyRemoteSkeletonGeneratorFactory {
  @Override
  public boolean supports(@NotNull PyRemoteSdkAdditionalDataBase sdkAdditionalData) {
    return sdkAdditionalData.getRemoteConnectionType() == DockerComposeCredentialsType.getInstance();
  }

  @Override
  public PyDockerComposeSkeletonGenerator createRemoteSkeletonGenerator(@Nullable Project project,
                                                                        @Nullable Component ownerComponent,
                                                                        @NotNull Sdk sdk,
                                                                        String skeletonPath) {
    // Arguments are passed in a different order than the parameters: skeletonPath comes before
    // sdk.
    return new PyDockerComposeSkeletonGenerator(project, skeletonPath, sdk);
  }
}
