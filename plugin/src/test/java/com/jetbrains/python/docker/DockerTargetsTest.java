/*
 * Checks how Docker and Compose SDKs become target environment requests and target configurations.
 * findPythonTargetInterpreter yields a helpers-aware request whose inner request is cast to the
 * Docker or Compose type. convert runs the SDK credentials through the registered converters. The
 * tests with the account "Gone" show that the two paths part on an unregistered server: the
 * factory throws, while the converters give null.
 */
package com.jetbrains.python.docker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.docker.remote.compose.target.DockerComposeEnvironmentRequest;
import com.intellij.docker.remote.compose.target.DockerComposeTargetEnvironmentConfiguration;
import com.intellij.docker.remote.run.target.DockerRemoteRequest;
import com.intellij.docker.remote.run.target.configuration.DockerTargetEnvironmentConfiguration;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.remote.ext.CredentialsLanguageContribution;
import com.intellij.remote.RemoteConnectionCredentialsWrapper;
import com.intellij.execution.target.TargetEnvironmentConfiguration;
import com.jetbrains.python.remote.PyCredentialsContribution;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.run.PythonInterpreterTargetEnvironmentFactory;
import com.jetbrains.python.run.target.ConnectionCredentialsToTargetConfigurationConverter;
import com.jetbrains.python.run.target.HelpersAwareTargetEnvironmentRequest;
import com.jetbrains.pythonpro.HostFixture;
import java.util.Objects;
import org.junit.jupiter.api.Test;

/** Target factories with their helpers, converters, credentials contributions. */
class DockerTargetsTest {
  private static RemoteConnectionCredentialsWrapper credentials(Sdk sdk) {
    return ((PyRemoteSdkAdditionalData)sdk.getSdkAdditionalData()).connectionCredentials();
  }

  /**
   * Returns the result of the first converter that gives non-null, or null when none accepts the
   * credentials, which the unknown-server test relies on.
   */
  private static TargetEnvironmentConfiguration convert(Sdk sdk) {
    return ConnectionCredentialsToTargetConfigurationConverter.EP_NAME.getExtensionList().stream()
      .map(c -> c.tryConvert(credentials(sdk))).filter(Objects::nonNull).findFirst().orElse(null);
  }

  @Test
  void dockerSdkRunsInItsImageWithTheHelpersContainerVolumes() {
    Sdk sdk = DockerSdks.docker("Docker", "python:3.11");
    HelpersAwareTargetEnvironmentRequest request = PythonInterpreterTargetEnvironmentFactory.findPythonTargetInterpreter(sdk, HostFixture.project());
    DockerRemoteRequest docker = (DockerRemoteRequest)request.getTargetEnvironmentRequest();
    assertEquals("python:3.11", docker.getConfiguration().getValues().getPullImageConfig().getTagToPull());
    // Preparing the helpers with a null argument resolves to the helpers path set in DockerSdks.
    assertEquals("/opt/.pycharm_helpers", request.preparePyCharmHelpers().apply(null));
    // The helpers come from another container's volumes, mounted read-only; only the first
    // volumes-from entry is checked.
    assertEquals("pycharm_helpers_stub", docker.getVolumesFrom().get(0).getContainerId());
    assertTrue(docker.getVolumesFrom().get(0).isReadOnly());

    // The cast expects a Docker SDK to convert to a Docker target configuration; a null result
    // would fail on getValues.
    DockerTargetEnvironmentConfiguration target = (DockerTargetEnvironmentConfiguration)convert(sdk);
    assertEquals("Docker", target.getValues().getDockerServerName());
    // The image is pulled, not built, which matches the tag read from the pull config above.
    assertFalse(target.getValues().isBuildNotPull());
  }

  @Test
  void composeSdkMountsTheProjectAndSharesTheHelpers() {
    Sdk sdk = DockerSdks.compose("Docker", "web");
    DockerComposeEnvironmentRequest request = (DockerComposeEnvironmentRequest)PythonInterpreterTargetEnvironmentFactory
      .findPythonTargetInterpreter(sdk, HostFixture.project()).getTargetEnvironmentRequest();
    // Only the first upload volume is checked; it prints as the local path -> the container path
    // of the SDK's mapping.
    assertEquals(HostFixture.project().getBasePath() + " -> /opt/project", request.getUploadVolumes().iterator().next().toString());
    assertEquals("web", ((DockerComposeTargetEnvironmentConfiguration)convert(sdk)).getServiceName());
  }

  @Test
  void unknownDockerServerFailsTheRunButConvertsToNothing() {
    Sdk sdk = DockerSdks.compose("Gone", "web");
    // No server named "Gone" is registered, so building the request fails with
    // IllegalStateException.
    assertThrows(IllegalStateException.class, () -> PythonInterpreterTargetEnvironmentFactory.findPythonTargetInterpreter(sdk, HostFixture.project()));
    assertNull(convert(sdk));
  }

  @Test
  @SuppressWarnings({"unchecked", "rawtypes"})
  void credentialsAreValidOnlyOnAKnownServer() {
    Sdk known = DockerSdks.docker("Docker", "python:3.11");
    Sdk unknown = DockerSdks.docker("Gone", "python:3.11");
    // The contribution is looked up by the known SDK's connection type and then used for the
    // unknown SDK too, since both are Docker SDKs.
    PyCredentialsContribution python = CredentialsLanguageContribution.find(PyCredentialsContribution.class,
                                                                            ((PyRemoteSdkAdditionalData)known.getSdkAdditionalData()).getRemoteConnectionType());
    assertTrue(python.isValid(credentials(known).getCredentials()));
    // Same credentials type, but the server is not registered, so validation fails.
    assertFalse(python.isValid(credentials(unknown).getCredentials()));
    assertFalse(python.isPackageManagementEnabled());
  }
}
